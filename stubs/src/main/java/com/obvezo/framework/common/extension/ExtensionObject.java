// Stand-in for the host workbench API: marker for the objects (nodes) an extension provides.
package com.obvezo.framework.common.extension;

public interface ExtensionObject {
}

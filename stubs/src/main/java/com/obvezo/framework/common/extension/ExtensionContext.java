// Stand-in for the host workbench API: context passed to ExtensionPeer.initExtension (no members used by the plug-in).
package com.obvezo.framework.common.extension;

public interface ExtensionContext {
}

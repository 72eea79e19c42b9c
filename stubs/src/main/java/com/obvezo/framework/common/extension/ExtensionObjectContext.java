// Stand-in for the host workbench API: context passed to ExtensionObjectPeer.initExtensionObject (no members used by the plug-in).
package com.obvezo.framework.common.extension;

public interface ExtensionObjectContext {
}

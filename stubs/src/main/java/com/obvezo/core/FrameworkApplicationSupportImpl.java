// Stand-in for the host workbench API: the application's support object, giving access to the extension manager.
package com.obvezo.core;

import com.obvezo.core.extension.manager.ExtensionManager;

public class FrameworkApplicationSupportImpl {

    private final ExtensionManager extensionManager;

    public FrameworkApplicationSupportImpl(ExtensionManager extensionManager) {
        this.extensionManager = extensionManager;
    }

    public ExtensionManager getExtensionManager() {
        return extensionManager;
    }
}

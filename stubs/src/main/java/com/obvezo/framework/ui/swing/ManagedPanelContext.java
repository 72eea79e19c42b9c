// Stand-in for the host workbench API: context passed to ManagedPanel.initManagedPanel.
package com.obvezo.framework.ui.swing;

public interface ManagedPanelContext {

    ExtensionObjectSwingUI getExtensionObjectUI();
}

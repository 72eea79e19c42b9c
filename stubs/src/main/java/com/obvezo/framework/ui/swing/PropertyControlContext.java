// Stand-in for the host workbench API: context passed to PropertyControl.initControl.
package com.obvezo.framework.ui.swing;

public interface PropertyControlContext {

    ExtensionObjectSwingUI getExtensionObjectUI();

    /**
     * The host then sends SwingUIEvent(controlValueChanged, propertyName) to the UI peer.
     */
    void notifyControlValueChanged(String propertyName);
}

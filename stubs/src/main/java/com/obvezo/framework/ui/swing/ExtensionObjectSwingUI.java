// Stand-in for the host workbench API: a node's Swing dialog as seen by its UI peer and controls.
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.framework.ui.swing.spi.PropertyControl;

import javax.swing.JTabbedPane;

public interface ExtensionObjectSwingUI {

    ExtensionObject getExtensionObject();

    SwingResourceProvider getSwingResourceProvider();

    JTabbedPane getJTabbedPane();

    PropertyControl getPropertyControl(String propertyName);

    ManagedPanel getManagedPanel(String id);

    ManagedUIElement getManagedUIElement(String id);

    /**
     * The current (not yet applied) value of the control bound to that property.
     */
    Object getControlValue(String propertyName);

    void setControlValue(String propertyName, Object value);

    UICallbackRequest newUICallbackRequest(String actionName, String parameter);

    /**
     * Returns null when the application did not handle the request.
     */
    Object invokeUICallback(UICallbackRequest request);
}

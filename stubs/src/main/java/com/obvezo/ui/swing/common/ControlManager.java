// Stand-in for the host workbench's node dialog support: the dialog's host-built UI elements by id.
package com.obvezo.ui.swing.common;

import com.obvezo.framework.ui.common.UIElement;

import java.util.HashMap;
import java.util.Map;

public class ControlManager {

    private final Map<String, UIElement> elements = new HashMap<String, UIElement>();

    public void addUIElement(String id, UIElement element) {
        elements.put(id, element);
    }

    /**
     * The element with that id, or null.
     */
    public UIElement getUIElement(String id) {
        return elements.get(id);
    }
}

// Stand-in for the host workbench API: Swing dialog helpers.
package com.obvezo.ui.swing.common;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * Adds the listener to the component as mouse listener and as mouse motion listener.
     */
    public static void modifyMouseInputListeners(JComponent component, MouseInputListener listener) {
        component.addMouseListener(listener);
        component.addMouseMotionListener(listener);
    }
}

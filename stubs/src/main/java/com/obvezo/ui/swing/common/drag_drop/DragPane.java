// Stand-in for the host workbench API: a glass pane that tracks drags and holds the drop listeners.
package com.obvezo.ui.swing.common.drag_drop;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class DragPane extends JComponent {

    private static final long serialVersionUID = 1L;

    private final List<IDropListener> dropListeners = new ArrayList<IDropListener>();

    public void addDropListener(IDropListener listener) {
        dropListeners.add(listener);
    }
}

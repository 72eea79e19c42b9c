// Stand-in for the host workbench API: a drop of dragged items on a DragPane.
package com.obvezo.ui.swing.common.drag_drop;

import java.awt.Point;

public class DropEvent {

    private final DragDropAdapter dragSourceAdapter;
    private final Point dropLocation;

    public DropEvent(DragDropAdapter dragSourceAdapter, Point dropLocation) {
        this.dragSourceAdapter = dragSourceAdapter;
        this.dropLocation = dropLocation;
    }

    public DragDropAdapter getDragSourceAdapter() {
        return dragSourceAdapter;
    }

    /**
     * In screen coordinates.
     */
    public Point getDropLocation() {
        return dropLocation;
    }
}

// Stand-in for the host workbench API: a drop target registered on a DragPane.
package com.obvezo.ui.swing.common.drag_drop;

import java.awt.Cursor;
import java.awt.Point;

public interface IDropListener {

    boolean canDrop(DragDropAdapter dragSource);

    /**
     * location is in screen coordinates.
     */
    boolean contains(Point location);

    /**
     * A non-null cursor means the items can be dropped here.
     */
    Cursor dragItemOver(Point location, DragDropAdapter dragSource);

    void itemDropped(DropEvent event);
}

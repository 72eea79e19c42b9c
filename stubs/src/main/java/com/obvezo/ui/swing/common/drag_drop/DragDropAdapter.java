// Stand-in for the host workbench API: base type of drag sources for a DragPane.
package com.obvezo.ui.swing.common.drag_drop;

public abstract class DragDropAdapter {
}

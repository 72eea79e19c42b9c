// Stand-in for the host workbench API: a drag source installed as mouse listener on a component (compile-only: the mouse methods do nothing).
package com.obvezo.ui.swing.common.drag_drop;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.event.MouseInputListener;

public abstract class ComponentDragAdapter extends DragDropAdapter implements MouseInputListener {

    /** The data being dragged; set by acquireTransferData. */
    protected Object mTransferData;
    /** The press event that arms a drag. */
    protected MouseEvent mDndArmedEvent;

    private final DragPane dragPane;
    private final String name;

    protected ComponentDragAdapter(DragPane dragPane, String name) {
        this.dragPane = dragPane;
        this.name = name;
    }

    /**
     * Called when a drag starts; must set mTransferData.
     */
    protected abstract void acquireTransferData();

    /**
     * An image of the component as currently painted.
     */
    protected BufferedImage getDragImage(Component dragSource) {
        int width = Math.max(1, dragSource.getWidth());
        int height = Math.max(1, dragSource.getHeight());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = image.getGraphics();
        dragSource.paint(graphics);
        graphics.dispose();
        return image;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}

/*
 * Makes an ItemMover the transfer data of a drag and paints a drag image from the selected rows of
 * a JTree or JList source. It also remembers the last drop target together with the operation id
 * chosen for it. ItemMoverDropListener fills and reads this cache in canDrop and clears it after a
 * drop. acquireTransferData clears it at the start of each drag, so the operation search repeats
 * only when the hovered target differs from the cached one.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.ui.swing.common.drag_drop.ComponentDragAdapter;
import com.obvezo.ui.swing.common.drag_drop.DragPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A ComponentDragAdapter for ItemMovers.
 * 
 */
public class ItemMoverDragAdapter extends ComponentDragAdapter
{
    private ItemMover sourceItemMover;

    public ItemMoverDragAdapter(ItemMover source, DragPane dragPane)
    {
    	super(dragPane, "Item Mover");
    	this.sourceItemMover = source;
    }

    public ItemMover getSource()
    {
    	return sourceItemMover;
    }

    protected void acquireTransferData()
    {
    	// The source mover itself is the transfer data; the items are taken from it with
    	// getTransferData when the drop happens. A new drag evaluates every target again.
    	clearCache();
    	mTransferData = sourceItemMover;
    }

    /**
     * For a tree or a list, stacks the renderer components of the selected rows into one image.
     * The image is as wide as the widest row and as tall as all row heights added. For example,
     * rows of 80x16 and 120x16 give a 120x32 image. Other components get the superclass image.
     */
    @Override
    protected BufferedImage getDragImage(Component dragSource)
	{
        if (dragSource instanceof JTree)
        {
            JTree tree = (JTree) dragSource;
            // With no selection, the one-element placeholder keeps the arrays allocatable while
            // size stays 0, so no row is rendered.
            int rows[] = tree.getSelectionRows();
            int size = 0;
            if (rows == null)
            {
                rows = new int[1];
            }
            else
            {
                size = rows.length;
            }
            // Sorting puts the rows in on-screen order, so the image shows them from top to
            // bottom.
            Arrays.sort(rows);

            int maxWidth = 0;
            int totalHeight = 0;

            Component renderers[] = new Component[rows.length];
            Dimension dimensions[] = new Dimension[rows.length];
            for (int i = 0; i < size; i++)
            {
                int row = rows[i];
                TreePath path = tree.getPathForRow(row);
                // The tree's nodes must be DefaultMutableTreeNode instances, or this cast throws.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                renderers[i] = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, true, tree.isExpanded(path), node.isLeaf(), row, false);
                dimensions[i] = renderers[i].getPreferredSize();
                maxWidth = Math.max(maxWidth, dimensions[i].width);
                totalHeight += dimensions[i].height;
            }
            // The 2x2 minimum keeps the image size valid when no row was rendered. BufferedImage
            // throws on a zero width or height.
            maxWidth = Math.max(maxWidth, 2);

            totalHeight = Math.max(totalHeight, 2);
            BufferedImage newImage = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics graphics = newImage.getGraphics();
            for (int i = 0; i < size; i++)
            {
                renderers[i].setSize(dimensions[i]);
                renderers[i].paint(graphics);
                // Moves the origin down by this row's height so the next renderer paints below it.
                graphics.translate(0, dimensions[i].height);
            }

            graphics.dispose();
            return newImage;
        }
        else if(dragSource instanceof JList)
        {
        	JList list = (JList) dragSource;
        	// JList returns the selected indices in ascending order, so no sort is needed here.
        	int rows[] = list.getSelectedIndices();
            int size = 0;
            if (rows == null)
            {
                rows = new int[1];
            }
            else
            {
                size = rows.length;
            }

            int maxWidth = 0;
            int totalHeight = 0;

            Component renderers[] = new Component[rows.length];
            Dimension dimensions[] = new Dimension[rows.length];
            for (int i = 0; i < size; i++)
            {
                int row = rows[i];
                ListCellRenderer renderer = list.getCellRenderer();
                // Each element is rendered as selected and without focus.
                renderers[i] = renderer.getListCellRendererComponent(list, list.getModel().getElementAt(row), row, true, false);
                dimensions[i] = renderers[i].getPreferredSize();
                maxWidth = Math.max(maxWidth, dimensions[i].width);
                totalHeight += dimensions[i].height;
            }
            maxWidth = Math.max(maxWidth, 2);

            totalHeight = Math.max(totalHeight, 2);
            BufferedImage newImage = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics graphics = newImage.getGraphics();
            for (int i = 0; i < size; i++)
            {
                renderers[i].setSize(dimensions[i]);
                renderers[i].paint(graphics);
                graphics.translate(0, dimensions[i].height);
            }

            graphics.dispose();
            return newImage;
        }

		return super.getDragImage(dragSource);
	}
    
    /** 
	 * When our component receives a MOUSE_PRESSED event, we need
	 * to initialize the Drag n Drop.
	 */
    @Override
    public void mousePressed(MouseEvent ev) 
    {
    	// Reset first, so that a consumed press or a press of another button leaves the drag
    	// unarmed.
    	mDndArmedEvent = null;

		if (ev.isConsumed())
			return;
	
		// Invalid click if not BUTTON1 (main) or BUTTON2 (middle)
		if ((ev.getButton() != MouseEvent.BUTTON1) && (ev.getButton() != MouseEvent.BUTTON2))
			return;
		
		mDndArmedEvent = ev;
		
    }

    /**
     * Single-entry cache: the last target evaluated and the operation id found for it. The id is
     * null when no operation fits.
     */
    private ItemMover cachedTargetItemMover = null;
    
    private String cachedOperationId = null;
    
    public boolean isCached(ItemMover target)
    {
    	// Compares by identity. A null target matches the cleared cache.
    	return cachedTargetItemMover == target;
    }

    /**
     * Returns the id of whichever target is cached; the argument is not compared. Callers should
     * check isCached, or call cache, for the same target first.
     */
    public String getCachedOperationId(ItemMover target)
    {
    	return cachedOperationId;
    }
    
    public void clearCache()
    {
    	cachedTargetItemMover = null;
    	cachedOperationId = null;
    }

    public void cache(ItemMover target, String operationId)
    {
    	cachedTargetItemMover = target;
    	cachedOperationId = operationId;
    }
    
}

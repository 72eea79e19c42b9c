/*
 * Base drop target for an ItemMover: subclasses supply the target mover and the operation ids to
 * try, in order. canDrop picks the first operation whose transfer data from the source the target
 * accepts, and caches that choice on the ItemMoverDragAdapter. dragItemOver uses the result for
 * the cursor. itemDropped checks again and then transfers with the cached operation.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.ui.swing.common.drag_drop.DragDropAdapter;
import com.obvezo.ui.swing.common.drag_drop.DropEvent;
import com.obvezo.ui.swing.common.drag_drop.IDropListener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.SwingUtilities;

public abstract class ItemMoverDropListener implements IDropListener
{
    public ItemMoverDropListener()
    {
        super();
    }

    abstract public ItemMover getTarget();

    abstract public List<String> getOperationIds();

    public boolean canDrop(DragDropAdapter dragDropAdapter)
    {
    	// The cast is unchecked, so this listener works only with drags started through an
    	// ItemMoverDragAdapter.
    	ItemMoverDragAdapter itemMoverDragAdapter = (ItemMoverDragAdapter) dragDropAdapter;
    	ItemMover targetItemMover = getTarget();
    	
    	if (!itemMoverDragAdapter.isCached(targetItemMover))
    	{
		    List<String> operationIds = getOperationIds();
		    String canTransferOperationId = null;
		    ItemMover source = itemMoverDragAdapter.getSource();
		    for (String operationId : operationIds)
		    {
		    	// Passes false while testing candidates; itemDropped passes true on the actual
		    	// drop.
		    	List<Object> transferData = source.getTransferData(operationId, false);
		    	if (targetItemMover.canTransfer(transferData))
		    	{
		    		canTransferOperationId = operationId;
		    		break;
		    	}
		    }
		    // A null id is cached as well, so a target that fits no operation is not searched
		    // again while it remains the cached target.
		    itemMoverDragAdapter.cache(targetItemMover, canTransferOperationId);
    	}
    	
    	return itemMoverDragAdapter.getCachedOperationId(targetItemMover) != null;
    }

    public boolean contains(Point location)
    {
        ItemMover target = getTarget();
        Component targetComponent = target.getComponent();
        Rectangle bounds = targetComponent.getBounds();
        Point rectangleLocation = bounds.getLocation();
        // Converts the component's origin from parent coordinates to screen coordinates, so
        // location must be in screen coordinates. For example, bounds at (10,5) inside a parent at
        // screen (200,100) are tested at (210,105).
        SwingUtilities.convertPointToScreen(rectangleLocation, targetComponent.getParent());
        bounds.setLocation(rectangleLocation);
        return bounds.contains(location);
    }

    /**
     * Returns the default cursor if the dragged items can be dropped on the target, otherwise null.
     */
    public Cursor dragItemOver(Point location, com.obvezo.ui.swing.common.drag_drop.DragDropAdapter dragSource)
    {
        ItemMover target = getTarget();
        Component targetComponent = target.getComponent();
        if (targetComponent.isEnabled() && contains(location) && canDrop(dragSource))
        {
            return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        }
        return null;
    }

    public void itemDropped(DropEvent drop)
    {
    	DragDropAdapter dragDropAdapter = drop.getDragSourceAdapter();
    	if (dragDropAdapter instanceof ItemMoverDragAdapter)
    	{
    		ItemMoverDragAdapter itemMoverDragAdapter = (ItemMoverDragAdapter) dragDropAdapter;
        	
    		ItemMover source = itemMoverDragAdapter.getSource();
    		ItemMover target = getTarget();

    		// Dropping a mover onto itself does nothing.
    		if (target != source && source != null && target != null)
    		{
    			// Position and transfer checks run again at drop time instead of relying on the
    			// last dragItemOver. canDrop answers from the cache while this target is still the
    			// cached one.
    			if (source.getComponent().isShowing() && target.getComponent().isShowing() && contains(drop.getDropLocation()) && canDrop(dragDropAdapter)) 
    			{
    				// Reads the operation id that canDrop cached just above, so canDrop must come
    				// first.
    				target.transferData(source.getTransferData(itemMoverDragAdapter.getCachedOperationId(target), true));
            		// Set the focus to the target component once transfer is completed
                    target.getComponent().requestFocusInWindow();
                    // Also cleared after a transfer.
                    itemMoverDragAdapter.clearCache();
    			}	
    		}
    	}
    }
}

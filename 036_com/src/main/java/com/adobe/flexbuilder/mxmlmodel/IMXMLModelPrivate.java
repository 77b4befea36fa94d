package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;

import java.util.List;

/**
 * This interface contains methods that may be needed by other classes
 * in the com.adobe.flexbuilder.mxmlmodel package, but that should
 * NOT be made public and therefore exposed outside this package.  For
 * example, we often need access to the model in order to create objects
 * that are part of the model (like items), but those objects should not
 * have access to the model except in restricted cases -- in particular,
 * the model should not be exposed outside of the model impl package.
 */
public interface IMXMLModelPrivate extends IMXMLModel
{
    ///////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Notify the model of a change.  This really only works for modifying
     * attribute INSTANCE TAGS of other instance tags (IAttributes).   If
     * the notification is done, items that are affected in the notification
     * are processed for updates to the model.
     * 
     * @param source The item that was changed
     * @param eventType The event type
     */
	public void changed(
		IDesignItem source, 
		DesignModelEvent.Type eventType);

    /**
     * Get the notification positioning.
     * @return True if the model is using COARSE notifications.
     */
    public boolean usesCoarseNotifications();
    
    /**
     * Get the position of an item in the model.  The position is the collection
     * of indicies from the root item to the item.  Each entry in the index is
     * the nth nonPropertyChild(idx) of the item at idx in the list until the
     * item itself is arrived at.
     * @param item The item whose position is requested.
     * @return The position of the item in  List<Integer> representing
     * nonPropertyChild identifications into the model.
     */
    public List<Integer> getPosition(IMXMLItem item);
    
    /**
     * Answers the item given the path specified from the root.  If the path
     * and the traversals pass along to a child, the child is returned.
     * Otherwise, the model itself is returned.
     * @param path List<Integer> of child indices from the root
     * @return A child item from the tree
     */
    public IMXMLItem itemAt(List<Integer> path);
}

package com.adobe.flexide.designitems.modeltree;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;

/**
 * Interface for an object that can be used to filter the items considered concrete.
 */
public interface IItemFilter 
{
    /**
     * This is called for each pair of parent and child items that are encountered within
     * a model or item property when being traversed by the ModelWalker.
     * <p>
     * Filters should return true if the child item should be treated as an unrepresentable item,
     * and this item, and all related items will be ignored.
     * <p>
     * NOTE: inChildItem and inParentItem may be the model root and attached at the top of a component,
     * and therefore not have a bounding rectangle.
     */
    public boolean isItemIgnorable(IMXMLItem inChildItem, IMXMLItem inParentItem);
}

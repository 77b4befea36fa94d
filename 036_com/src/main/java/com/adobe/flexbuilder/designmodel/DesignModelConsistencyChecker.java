/*
 * Checks an MXML model tree against a flat collection of its nodes: a depth-first walk from the
 * root tests each item's type, that the root has no parent and that each child points back to its
 * parent. It also removes each visited item from the set. The check passes only if every test held
 * and the set ends empty, so every supplied node was reached exactly once. Failed tests only clear
 * a flag, so the walk always completes.
 */
package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Standalone utility class to check whether an IMXMLModel is consistent.
 */
public abstract class DesignModelConsistencyChecker
{
    private IMXMLModel model;
    private Set<IMXMLItem> items;
    private boolean isConsistent;
    
    /**
     * @param model The IMXMLModel to check for consistency.
     * @param allNodes All the items in the model. model.getRoot() just needs to return the model's root node 
     */
    public DesignModelConsistencyChecker(IMXMLModel model, Collection<? extends IMXMLItem> allNodes)
    {
        this.model = model;
        // Copied into a set that the walk empties, so one checker instance serves a single check.
        items = new HashSet<IMXMLItem>(allNodes);
        isConsistent = true;
    }
    
    public boolean isConsistent()
    {
        // An empty model is treated as consistent without walking.
        if (model.getRoot() == null)
        {
            return true;
        }
        new ConsistencyCheckingVisitor().visit(model.getRoot());
        assertTrue(items.isEmpty());

        return isConsistent;
    }

    public abstract boolean itemIsCorrectType(IMXMLItem item);
    
    /**
     * Override point for which children the walk follows; defaults to the item's own children.
     */
    protected Collection<? extends IDesignItem> getChildren(IDesignItem item)
    {
        return item.getChildren();
    }

    private class ConsistencyCheckingVisitor
    {
        public void visit(IDesignItem item)
        {
            IMXMLItem mxmlItem = (IMXMLItem)item;
            assertTrue(itemIsCorrectType(mxmlItem)); 

            if (item == model.getRoot())
            {
                assertTrue(item.getParentItem() == null);
            }
            
            for (Object child : getChildren(item))
            {
                assertTrue(((IDesignItem)child).getParentItem() == item);
                visit((IDesignItem)child);
            }

            assertTrue(items.contains(mxmlItem));
            // A node reached twice fails here on the second visit because it was already removed.
            assertTrue(items.remove(item));
        }
    }

    /**
     * Records a failure without throwing, so checking continues.
     */
    private void assertTrue(boolean expression)
    {
        if(!expression)
        {
            isConsistent = false;
        }
    }
}

/*
 * Wraps one base MXML item for the inline-states model and keeps two child lists. children holds
 * every stateful child, and filteredChildren holds the subset included in the viewed state, which
 * is what getChildren exposes. switchToState walks the tree and moves children into or out of the
 * filtered list according to each base item's included states, and it can fire ADD and DELETE
 * events through the owning SMXMLModel. Edits are bracketed by beginEdit/endEdit, which refuse
 * invalid items. finishCreateBaseObject limits newly created base items to the viewed state. Many
 * accessors delegate straight to the base item.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.AbstractMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IStatefulMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Inline State Model's wrapper for a single item in an MXML model
 */
public class SMXMLItem <NodeType> extends AbstractMXMLItem implements IMXMLItem, IStatefulMXMLItem
{
	/**
	 * Name of the state this subtree is filtered for; null means no state is selected and every
	 * child is shown.
	 */
	String viewedState;

    /**
     * Records the state, then compares, for each raw child, whether it was shown before with
     * whether it is included now. Additions and removals are collected and applied after the loop,
     * so the children list is never changed while it is being iterated. With doChanges false, the
     * lists are updated without any events.
     */
    void switchToState(String state, boolean doChanges)
    {
    	viewedState = state;
        
        List<SMXMLItem<?>> toDelete = new ArrayList<SMXMLItem<?>>();
        List<SMXMLItem<?>> toAdd = new ArrayList<SMXMLItem<?>>();
        
        // every filtered child is also a raw child
        assert children.containsAll(filteredChildren);
        
        for(SMXMLItem<?> child : children)
        {
            boolean existsBefore = filteredChildren.contains(child);
            boolean existsNow;
            
        	// With no viewed state, every child exists.
        	if (state == null)
            	existsNow = true;
            else
            {
            	// The child exists only if getIncludedStates returns a non-empty set when given
            	// just the new state.
            	Set<String> allPossibleStates = new HashSet<String>(); // temp set
            	allPossibleStates.add(state);
                existsNow = !(child.getBaseItem().getIncludedStates(allPossibleStates).isEmpty());
            }
            
            // A child shown both before and now is recursed into so its own subtree follows the
            // new state. A child shown in neither state is left untouched.
            if (existsBefore && ! existsNow)
                toDelete.add(child);
            else if (!existsBefore && existsNow)
                toAdd.add(child);
            else if (existsBefore && existsNow)
                child.switchToState(state, doChanges);
        }
        
        for(SMXMLItem<?> child : toDelete)
        {
            // With doChanges, removal goes through excludeChildAndNotify so DELETE events fire;
            // otherwise the child is dropped and marked absent quietly.
            if (doChanges)
                excludeChildAndNotify(child);
            else
            {
                filteredChildren.remove(child);
                child.existsInCurrentState = false;
            }
        }
                    
        for(SMXMLItem<?> child : toAdd)
            includeChildAndNotify(child, doChanges);
    }
    
    /**
     * The insertion index comes from ModelUtils.countPredecessorsInSet, applied to the base item's
     * children, the base items already shown, and the child's base item. This keeps
     * filteredChildren in step with the base tree's order.
     */
    void includeChildAndNotify(SMXMLItem<?> child, boolean makeChanges)
    {
        // Get list of children of real item that are part of stateful model.
        Collection<IMXMLItem> baseChildren = new HashSet<IMXMLItem>();
        for(SMXMLItem<?> filteredChild : filteredChildren)
            baseChildren.add(filteredChild.getBaseItem());
        
        int insertionIndex = ModelUtils.countPredecessorsInSet(getBaseItem().getChildren(),
                                baseChildren, child.getBaseItem()); 
                                
        filteredChildren.add(insertionIndex, child);
        child.existsInCurrentState = true;
        // The child's own subtree is brought to the viewed state before any event fires, and it
        // raises no events of its own.
        child.switchToState(viewedState, false);
        if (makeChanges)
        {
            assert ancestorExistsInCurrentState();
            getSMXMLModel().changed(child, DesignModelEvent.Type.ADD);
        }
    }

    /**
     * DELETE is reported as changing before the removal and as changed after it, so listeners see
     * the item while it is still a child. The assertions require every ancestor to be shown and
     * the item to be in the filtered list.
     */
    void excludeChildAndNotify(SMXMLItem<?> item)
    {
        assert ancestorExistsInCurrentState();
        getSMXMLModel().changing(item, DesignModelEvent.Type.DELETE);
        boolean didRemove = filteredChildren.remove(item);
        assert didRemove;
        item.existsInCurrentState = false;
        getSMXMLModel().changed(item, DesignModelEvent.Type.DELETE);
    }

    /**
     * Called after the base model has created an item. If a state is viewed, the new base item is
     * included in that state only. The model's existing stateful wrapper for it is then looked up,
     * and the assertion requires that it exists.
     */
    IMXMLItem finishCreateBaseObject(IBaseMXMLItem baseResult) throws ModelEditException
    {
        assert baseResult != null;
        
        // A new item exists only in the state being viewed
        if ( viewedState != null )
        {
            Set<String> includedStates = new HashSet<String>();
            includedStates.add(viewedState);
            baseResult.setIncludedStates(includedStates, null, false);
        }
        
        sanityCheck();

        IMXMLItem statefulResult = getModel().getStatefulItem(baseResult);
        assert statefulResult != null;
        return statefulResult;
    }

	protected void removeFromCurrentState() throws ModelEditException
	{
		beginEdit();
		try 
		{
	        // With no viewed state, or for the root, the base item is deleted outright. Otherwise
	        // it stays in the base tree and only the viewed state is removed from its included
	        // states, taken among the states its parent exists in. For example, an item in "a" and
	        // "b" while viewing "b" ends up in "a" only.
	        if (viewedState == null || this == getModel().getRoot())
	        	getBaseItem().remove();
	        else
	        {
	        	// Remove from current state
		        Set<String> parentExtantStates = getBaseItem().getParent().getExtantStates();
		        Set<String> includedStates = getBaseItem().getIncludedStates(parentExtantStates);
		        includedStates.remove(viewedState);
		        getBaseItem().setIncludedStates(includedStates, null, true);
	        }
		}
		finally 
		{
			endEdit();
		}
    }
	
    /**
     * True only when this item and every ancestor up to the parentless top are in the current
     * state.
     */
    protected boolean ancestorExistsInCurrentState()
    {
        if (existsInCurrentState && ((getParent()==null) || getParent().ancestorExistsInCurrentState()))
            return true;
        else
            return false;
    }
    
    /**
     * Updates the stateful validity and fires a VALID or INVALID event when it changes.
     */
    protected void setValid(boolean afterOperation, int subtypes) 
    {
        // Events fire only when the flag actually changes; repeating the same value does nothing.
        if (isStatefullyValid != afterOperation)
        {
            isStatefullyValid = afterOperation;
            DesignModelEvent.Type eventType = afterOperation ? DesignModelEvent.Type.VALID : DesignModelEvent.Type.INVALID;
            getSMXMLModel().changed(this, eventType, subtypes);
        }
    }
    
    /**
     * Set true when the item is put into its parent's filtered list and false when it is taken
     * out.
     */
    boolean existsInCurrentState = false;
    
    /** 
     * Children in this item's portion of the stateful tree, which may not
     * match the list of raw children for this item in the base tree.  
     */
    protected List<SMXMLItem<?>> filteredChildren = new ArrayList<SMXMLItem<?>>();
    private boolean isStatefullyValid = true;
    
    /**
     * Walks up from the item's parent and returns false at the first ancestor not in the current
     * state. Items under a hidden ancestor therefore never count as descendants, and non-stateful
     * items are rejected at once.
     */
    @SuppressWarnings("unchecked")
    public boolean isAncestorOf(IDesignItem item)
    {
        if (!(item instanceof SMXMLItem))
            return false; // only stateful items can be descendants
        
        for(SMXMLItem<?> sItem = (SMXMLItem<?>) item.getParentItem(); sItem != null; sItem = sItem.getParent())
        {
            if (sItem == this)
                return true;
            
            if (!sItem.existsInCurrentState)
                return false;
        }
        return false;
    }

    
    public boolean isValid()
    {
        // Valid needs both the stateful flag and the base item's own validity.
        return ( isStatefullyValid && baseItem.isValid() ); 
    }
    
    /**
     * Unlike SInstance.remove, this deletes the base item from every state.
     */
    public void remove() throws ModelEditException
    {
        beginEdit(); // to check valid/invalid before attempting remove
        try {
            getBaseItem().remove();
        } finally {
            endEdit();
        }
    }

    
	
    /**
     * Kinds that cannot carry an ID are rejected with ModelEditException. Otherwise the base model
     * performs the ID change inside an edit.
     */
    public void setID(String id) throws ModelEditException
    {
        if (!ModelUtils.canHaveID(this))
        {
            assert false;
            throw new ModelEditException("Unable to assign an ID to this kind of item.");
        }
        beginEdit();

        try
        {
            IBaseMXMLModelPrivate baseModel = (IBaseMXMLModelPrivate) getModel().getBaseModel();
            baseModel.changeID(getBaseItem(), id);
        }
        finally
        {
            endEdit();
        }
    }
    
    public String toShortString()
    {
        // For example, this gives "SInstance 'button1'" when an ID exists, otherwise just the
        // class name.
        String result =  getClass().getSimpleName();
        String str = getID();
        if (str != null)
            result += " '" + str + "'";
        return result;
    }
    
    /** 
     * Visits this item and all raw children, including those filtered out of the current state.
     */
    void visitUnfiltered(IDesignModel.IDesignModelVisitor visitor)
    {
        visitor.preVisit(this);
        for(SMXMLItem<?> child : children)
            child.visitUnfiltered(visitor);
        visitor.postVisit(this);
    }

// =============================================================================
// Wrapper accessors
// =============================================================================
    
    @Override
    public SMXMLModel getModel()
    {
        return getSMXMLModel();
    }
    
    public void setModel(SMXMLModel model)
    {
        this.myModel = model;
    }

    public IBaseMXMLItem getBaseItem()
    {
        return baseItem;
    }
    
    public void setBaseItem(IBaseMXMLItem item)
    {
        baseItem = item;
    }

    /**
     * The cast is unchecked; it holds because SItemFactory pairs each wrapper class with base
     * items of its matching interface.
     */
    public NodeType getBaseItemAsType()
    {
        return (NodeType) baseItem;
    }
    
	/**
	 * Returns the live filtered list rather than a copy, so later state switches show through to
	 * callers.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<? extends IMXMLItem> getChildren()
    {
        assert children.containsAll(filteredChildren);
        return filteredChildren;
    }

	@Override
    public SMXMLItem<?> getParent()
    {
        return (SMXMLItem<?>) parent;
    }

    public boolean hasChildren()
    {
        if (filteredChildren.size() > 0)
            return true;
        return false;
    }

    /**
     * Adds to the raw list only; the child stays hidden until includeChildAndNotify or a state
     * switch shows it. The assertion rejects duplicates.
     */
    void addChildRaw(SMXMLItem<?> item)
    {
        assert !children.contains(item);
        children.add(item);
        assert children.containsAll(filteredChildren);
    }

    void addChildRaw(int index, SMXMLItem<?> item)
    {
        assert !children.contains(item);
        children.add(index, item);
        assert children.containsAll(filteredChildren);
    }

    /**
     * Removes the item from both lists so that filteredChildren stays a subset of children.
     */
    void removeChildRaw(SMXMLItem<?> item)
    {
        assert children.contains(item);
        children.remove(item);
        filteredChildren.remove(item);
        assert children.containsAll(filteredChildren);
    }
    
    protected SMXMLModel getSMXMLModel()
    {
        return (SMXMLModel) myModel;
    }

    private IBaseMXMLItem baseItem;
    
    /**
     * All stateful children, shown or hidden; filteredChildren must always be a subset of it, as
     * the assertions check.
     */
    protected final List<SMXMLItem<?>> children = new ArrayList<SMXMLItem<?>>();

    /**
     * If the item is invalid, this throws before the model's edit is opened. Every call that
     * succeeds must be paired with endEdit, which callers do in a finally block.
     */
    public void beginEdit() throws ModelEditException
    {
		if( !isValid() )
		{
			throw new ModelEditException("Item is not valid");
		}
        getModel().beginEdit();
    }

    public void endEdit()
    {
        getModel().endEdit();
    }
    
    public String getID()
    {
        return baseItem.getID();
    }

    @Override
	public XMLName getName()
    {
        return baseItem.getName();
    }
    
    public int getLength()
    {
        return baseItem.getLength();
    }
    
    public ITag getTag()
    {
        return baseItem.getTag();
    }
    
    public boolean isAttribute()
    {
        return baseItem.isAttribute();
    }
    
    @Override
	public boolean isVirtual()
    {
        return baseItem.isVirtual();
    }
    
    /**
     * The offset is taken from the base item, so it refers to positions in the base source.
     */
    @Override
	public int doGetOffset()
    {
        return getBaseItem().getOffset();
    }

    public String getSource()
    {
        return getBaseItem().getSource();
    }

    @Override
    public void visitNonAttributes(IMXMLItem.IDesignModelPreVisitor visitor)
    {
        assert false;
    }
}

/*
 * Base class of the stateful item tree. Each node wraps one base-model item, forwards most reads
 * to it, and keeps its own child list and validity flag. User edits such as remove and setID open
 * a stateful edit and a base edit batch, then change the base model. remove edits directly or
 * records a RemoveChild override, depending on whether the item lies inside the viewed state. The
 * package-private internal methods rebuild the stateful tree itself. They keep the model's
 * base-to-stateful item map in step and bracket each change with changing and changed
 * notifications.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.AbstractMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IOverride;
import com.adobe.flexbuilder.mxmlmodel.IRemoveChild;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.IStatefulMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Stateful MXML item implementation
 * @exclude
 */
class StMXMLItem extends AbstractMXMLItem
    implements IMXMLItem, IStatefulMXMLItem
{
    //--------------------------------------------------------------------------
    //
    //  Properties
    //
    //--------------------------------------------------------------------------
    
    public IStatefulMXMLModel getModel()
    {
        return getStatefulModel();
    }
    
    protected StMXMLModel getStatefulModel()
    {
        // The model is set by the factory straight after construction, so this cast assumes it is
        // always a StMXMLModel.
        return (StMXMLModel)myModel; 
    }

    void setBaseItem(IBaseMXMLItem baseItem)
    {
        // Wrappers stay one level deep: a stateful item must never wrap another stateful item.
        assert(!(baseItem instanceof StMXMLItem));
        myBaseItem = baseItem;
    }

    void setModel(StMXMLModel model)
    {
        myModel = model;
    }

    void setParent(StMXMLItem parent)
    {
        // Only the parent link changes here. The parent's child list is updated separately, which
        // internalAddChild and internalRemoveChild do together with this call.
        super.parent = parent;
    }
    
    void addChild(StMXMLItem child)
    {
        // Appends without notifications and without touching the item map, unlike
        // internalAddChild.
        myChildren.add(child);
    }

    public IBaseMXMLItem getBaseItem()
    {
        return myBaseItem;
    }

    public String toShortString()
    {
        return "StMXMLItem";
    }

    StMXMLItem getStatefulParent()
    {
        return (StMXMLItem) super.parent;
    }

    //--------------------------------------------------------------------------
    //  IDesignItem implementation
    //--------------------------------------------------------------------------
    
    public XMLName getName()
    {
        return myBaseItem.getName();
    }

    public boolean isAncestorOf(IDesignItem item)
    {
        assert(item instanceof StMXMLItem);
        return ModelUtils.isAncestorOf(this, item);
    }

    public boolean isValid()
    {
        // An item counts as valid only if its own flag and its base item both say so.
        if (myIsValid && myBaseItem.isValid())
            return true;
        else
            return false;
    }

    protected void setValid(boolean isValid, int subtype)
    {
        // An event fires only when the flag actually changes, so repeated calls with the same
        // value send nothing.
        if (myIsValid != isValid)
        {
            myIsValid = isValid;
            DesignModelEvent.Type type = isValid ? DesignModelEvent.Type.VALID : DesignModelEvent.Type.INVALID;
            getStatefulModel().changed(this, type, subtype);
        }
    }

    //--------------------------------------------------------------------------
    //  IRemovable implementation
    //--------------------------------------------------------------------------
    
    public void remove() throws ModelEditException
    {
        beginEdit();
        try
        {
            getStatefulModel().getBaseModel().beginEditBatch();
            try
            {
                IState curState = getCurrentRootState();
                IBaseMXMLItem baseItem = getBaseItem();
                // With no viewed state, the base document is edited directly.
                if (curState == null)
                {
                    // The fixer-upper captures its information before the base removal, and
                    // after() is called once the removal is done. This pair brackets every removal
                    // path in this method.
                    IFixerUpper fixerUpper = RemoveFixerUpper.beforeEdit(baseItem, true, getCurrentRootState());
                    baseItem.remove();
                    fixerUpper.after();
                }
                else if (canRemoveDirectly(curState))
                {
                    // The parent is captured before the removal, because the check below needs the
                    // parent the item had at that point.
                    IBaseMXMLItem baseParent = baseItem.getParent();
                    IFixerUpper fixerUpper = RemoveFixerUpper.beforeEdit(baseItem, true, getCurrentRootState());
                    baseItem.remove();
                    fixerUpper.after();
                    
                    if (baseParent != null && 
                        baseParent instanceof IProperty &&
                        baseParent.getParent() instanceof IOverride &&
                        ((IProperty)baseParent).getValue() == null)
                    {
                        // Hence we've removed a SetProperty containing the MXMLItem, so
                        // get rid of the Override SetProperty to go along with it
                        IOverride parentOverride = (IOverride)baseParent.getParent();
                        fixerUpper = RemoveFixerUpper.beforeEdit(parentOverride, true, getCurrentRootState());
                        parentOverride.remove();
                        fixerUpper.after();
                        
                        // After the override goes, the state's overrides property is dropped too
                        // if its array is now empty.
                        IProperty overridesProperty = curState.getProperty("overrides");
                        if (overridesProperty != null && 
                            overridesProperty.getValue() instanceof IArray &&
                            ((IArray)overridesProperty.getValue()).size() == 0)
                        {
                            // If there are no overrides left, remove the property
                            overridesProperty.remove();
                        }                                    
                    }
                }
                else
                {
                    // The item is declared outside the viewed state, so its removal is recorded as
                    // a RemoveChild override in that state instead of deleting the base item.
                    IFixerUpper fixerUpper = RemoveFixerUpper.beforeEdit(baseItem, true, getCurrentRootState());
                    doRemoveUsingOverride(curState);
                    fixerUpper.after();
                }
            }
            finally
            {
                getStatefulModel().getBaseModel().endEditBatch();
            }
        }
        finally
        {
            endEdit();
        }
    }
    
    protected boolean canRemoveDirectly(IState curState)
    {
        // Direct removal is allowed only when the base item lies inside the given state's subtree.
        return ModelUtils.isAncestorOf(curState, getBaseItem());
    }
    
    protected void doRemoveUsingOverride(IState curState) throws ModelEditException
    {
        // The override's target is set to the base item, and this code only allows that for items
        // that can take an ID. Other items throw before any override is created.
        if (!ModelUtils.canHaveID(this))
        {
            assert(false);
            throw new ModelEditException("Unable to assign an ID to this kind of item.");
        }
        
        IRemoveChild removeChild = (IRemoveChild)curState.newOverride("RemoveChild");
        removeChild.getTarget().setItem(getBaseItem());
    }

    protected IState getCurrentRootState()
    {
        // The root's viewed-state name is resolved to a state through the root base component. A
        // null result makes remove and the accessors edit the base document.
        return getRootState(((StComponentInstance)getStatefulModel().getRoot()).getViewedState());
    }
    
    protected IState getRootState(String stateName)
    {
        StComponentInstance stRoot = (StComponentInstance)getStatefulModel().getRoot();
        // The root wrapper must wrap a base component instance for the state lookup to work.
        assert(stRoot.getBaseItem() instanceof IBaseComponentInstance);
        IBaseComponentInstance baseRoot = (IBaseComponentInstance)stRoot.getBaseItem();
        return baseRoot.getState(stateName);
    }

    //--------------------------------------------------------------------------
    //  IMXMLItem implementation
    //--------------------------------------------------------------------------

    public List<? extends IMXMLItem> getChildren()
    {
        return myChildren;
    }

    public boolean hasChildren()
    {
        // Also handles a null child list, although the field is initialised to an empty list.
        if (myChildren != null && myChildren.size() > 0)
            return true;
        else
            return false;
    }

    public boolean isEditable()
    {
        return getBaseItem().isEditable();
    }

    private Iterator<? extends IDesignItem> getSiblings()
    {
        // An item without a parent yields a null iterator, which is passed on to the ModelUtils
        // sibling helpers.
        if (getParent() == null)
            return null;
        
        List<? extends IDesignItem> siblings = getParent().getChildren();
        assert(siblings != null);
        if (siblings == null)
            return null;
        
        return siblings.iterator();
    }

    public IDesignItem getPrevSibling()
    {
        return ModelUtils.getPrevSibling(getSiblings(), this);
    }
    
    public IDesignItem getNextSibling()
    {
        return ModelUtils.getNextSibling(getSiblings(), this);
    }
    
    public ITag getTag()
    {
        return getBaseItem().getTag();
    }

    public int getOffset()
    {
        return getBaseItem().getOffset();
    }
    
    //--------------------------------------------------------------------------
    //  IXMLComponent implementation
    //--------------------------------------------------------------------------

    public String getID()
    {
        return getBaseItem().getID();
    }
    
    public void setID(String id) throws ModelEditException
    {
        // The ID check runs before any edit is opened, so a refused ID leaves the edit state
        // untouched.
        if (!ModelUtils.canHaveID(this))
        {
            assert(false);
            throw new ModelEditException("Unable to assign an ID to this kind of item.");
        }
        
        beginEdit();
        try
        {
            // The ID is changed through the base model's private interface inside its own batch,
            // and the stateful item reads the new ID back from its base item.
            IMXMLModel baseModel = getStatefulModel().getBaseModel();
            baseModel.beginEditBatch();
            try
            {
                ((IBaseMXMLModelPrivate)baseModel).changeID(getBaseItem(), id); 
            }
            finally
            {
                baseModel.endEditBatch();
            }
        }
        finally
        {
            endEdit();
        }
    }

    //--------------------------------------------------------------------------
    //  IMXMLProperty implementation
    //--------------------------------------------------------------------------

    public boolean isAttribute()
    {
        // For a set-property, what counts is whether its value is written as an attribute. The
        // value property is looked up by the set-property's value attribute name, and a missing
        // value property gives false.
        IMXMLItem baseItem = getBaseItem();
        if (baseItem instanceof ISetProperty)
        {
            ISetProperty setProperty = (ISetProperty)baseItem;
            IMXMLProperty valueProperty = setProperty.getProperty(setProperty.getValueAttributeName());
            if (valueProperty != null && valueProperty.isAttribute())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return baseItem.isAttribute();
        }
    }

    //--------------------------------------------------------------------------
    //  Internal methods
    //--------------------------------------------------------------------------

    void internalRemove(boolean notify)
    {
        // A detached item has no parent to remove it from, so the call does nothing.
        if (parent != null)
            ((StMXMLItem)parent).internalRemoveChild(this, notify);
    }

    void internalRemoveChild(StMXMLItem stChild, boolean notify)
    {
        // The order is: changing event, unlink from the list and the parent, drop item-map entries
        // for the whole subtree, then the changed event. Listeners handling DELETE therefore no
        // longer find the subtree in the map.
        assert(myChildren.indexOf(stChild) != -1);
        if (notify)
            getStatefulModel().changing(stChild, DesignModelEvent.Type.DELETE);
        myChildren.remove(stChild);
        stChild.setParent(null);
        if (notify)
        {
            // update item map before sending the DELETE notification
            stChild.visit(new UpdateItemMapVisitor(false));
            getStatefulModel().changed(stChild, DesignModelEvent.Type.DELETE);
        }
    }
    
    /**
     * Walks a subtree and, for each visited node, adds or removes the item-map entry keyed by the
     * node's base item.
     */
    private class UpdateItemMapVisitor implements IDesignModel.IDesignModelVisitor
    {
        public UpdateItemMapVisitor(boolean isAdding)
        {
            myIsAdding = isAdding;
        }
        
        public void preVisit(IDesignItem item)
        {
            assert(item instanceof StMXMLItem);
            if (myIsAdding)
                getStatefulModel().getItemMap().put(((StMXMLItem)item).getBaseItem(), (StMXMLItem)item);
            else
                getStatefulModel().getItemMap().remove(((StMXMLItem)item).getBaseItem());
        }
        
        public void postVisit(IDesignItem item) {}
        
        private boolean myIsAdding;
    }

    void internalAddChild(StMXMLItem stChild, StMXMLItem childToInsertAfter, boolean notify)
    {
        if (notify)
            getStatefulModel().changing(stChild, DesignModelEvent.Type.ADD);
        // The child must be detached before it is added.
        assert(stChild.getParent() == null);
        // A null anchor inserts at the front. Otherwise the child goes just after the anchor: for
        // children [a, b] and anchor a, index 0 + 1 = 1 gives [a, x, b].
        if (childToInsertAfter == null)
            myChildren.add(0, stChild);
        else
        {
            int index = myChildren.indexOf(childToInsertAfter);
            assert(index != -1);
            myChildren.add(index + 1, stChild);
        }
        stChild.setParent(this);
        if (notify)
        {
            // update item map before sending the ADD notification
            stChild.visit(new UpdateItemMapVisitor(true));
            
            getStatefulModel().changed(stChild, DesignModelEvent.Type.ADD);
        }
    }

    void internalMove(DesignModelSelection relativeToSel)
    {
        // A move relative to the item itself is skipped. Otherwise the item is removed and
        // reinserted, with notifications.
        if (relativeToSel.getInsertionPointItem() != this)
        {
            internalRemove(true);
            getStatefulModel().internalInsert(this, relativeToSel, true);
        }
    }
    
    void internalRemoveChildren(boolean notify)
    {
        // All removals are grouped in one internal batch when notifications are on.
        if (notify)
            getStatefulModel().beginInternalEditBatch();
        
        // Removing from the end keeps the indexes of the children not yet removed valid.
        for (int i = myChildren.size() - 1; i >= 0; --i)
            internalRemoveChild(myChildren.get(i), notify);
        
        assert(myChildren.size() == 0);
        
        if (notify)
            getStatefulModel().endInternalEditBatch();
    }
    
    void internalAddProperty(StProperty stProperty, boolean notify)
    {
        // Insert properties in alphabetical order
        StMXMLItem prevChild = null;
        // Properties are kept at the front of the child list in name order. The scan stops at the
        // first non-property or the first name that sorts after the new one. For example, with
        // children [alpha, width, instance], adding height stops at width, so height goes after
        // alpha at index 1. Equal names go after existing ones.
        for (int i = 0; i < myChildren.size(); ++i)
        {
            StMXMLItem child = myChildren.get(i);
            if (!(child instanceof IProperty) ||
                 child.getName().getName().compareTo(stProperty.getName().getName()) > 0)
                break;
            prevChild = child;
        }
        
        internalAddChild(stProperty, prevChild, notify);
    }    

    //--------------------------------------------------------------------------
    //  IEditable implementation
    //--------------------------------------------------------------------------
    
    public void beginEdit() throws ModelEditException
    {
        // An invalid item throws before the model's edit is opened, so no matching endEdit is
        // needed.
        if (!isValid())
            throw new ModelEditException("Item is not valid");
        
        getStatefulModel().beginEdit();
    }

    public void endEdit()
    {
        getStatefulModel().endEdit();
    }

    //--------------------------------------------------------------------------
    //  IXMLItem implementation
    //--------------------------------------------------------------------------
    
    public boolean isVirtual()
    {
        return myBaseItem.isVirtual();
    }
    
    public IFile getSourceFile()
    {
        return getBaseItem().getSourceFile();
    }
    
    public String getSource()
    {
        return getBaseItem().getSource();
    }

    public int getLength()
    {
        return getBaseItem().getLength();
    }

    public int doGetOffset()
    {
        // Offsets are forwarded through getOffset to the base item, so this path always throws.
        throw new UnsupportedOperationException("Stateful models do not support getOffset()");
    }

    public void visitNonAttributes(IMXMLItem.IDesignModelPreVisitor visitor)
    {
        assert(false);
    }
    

    //--------------------------------------------------------------------------
    //
    //  Instance Data
    //
    //--------------------------------------------------------------------------

    private IBaseMXMLItem myBaseItem;
    /**
     * Holds only stateful items, in display order, with properties first when they are added
     * through internalAddProperty.
     */
    private List<StMXMLItem> myChildren = new ArrayList<StMXMLItem>();
    private boolean myIsValid = true;
}

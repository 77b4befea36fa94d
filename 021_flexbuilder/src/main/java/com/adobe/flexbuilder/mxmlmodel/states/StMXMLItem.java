package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.mxmlmodel.AbstractMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IOverride;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.IRemoveChild;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Stateful MXML item.
 */
class StMXMLItem extends AbstractMXMLItem implements IMXMLItem 
{
    private StMXMLModel myModel;
    // our base item
    private IMXMLItem myBaseItem;
    private StMXMLItem myParent;
    private List myChildren = new ArrayList();

    protected StMXMLModel getStatefulModel()
    {
        return myModel;
    }

    /**
     * Set base IMXMLItem on this StMXMLItem.
     * 
     * @param baseItem The base IMXMLItem to set.
     */
    void setBaseItem(IMXMLItem baseItem)
    {
        // Wrapping a wrapper would chain stateful items; the base item must always be a plain
        // model item.
        assert !(baseItem instanceof StMXMLItem);
        myBaseItem = baseItem;
    }

    /**
     * Set model on this StMXMLItem.
     * 
     * @param model The model to set. 
     */
    void setModel(StMXMLModel model)
    {
        myModel = model;
    }

    /**
     * Set parent this StMXMLItem.
     * 
     * @param parent The parent StMXMLItem.
     */
    void setParent(StMXMLItem parent)
    {
        myParent = parent;
    }

    /**
     * Add a child to this StMXMLItem.
     * 
     * @param child The child StMXMLItem to add.
     */
    void addChild(StMXMLItem child)
    {
        myChildren.add(child);
    }

    /**
     * Get base IMXMLItem for this StMXMLItem.
     * 
     * @return The base IMXMLItem.
     */
    IMXMLItem getBaseItem()
    {
        return myBaseItem;
    }

    /**
     * Implementations for the corresponding methods of IMXMLItem
     */
    public String toShortString()
    {
        return "StMXMLItem";
    }

    public String toDisplayString()
    {
        return ModelUtils.toDisplayString(this);
    }

    public IMXMLItem getParent()
    {
        return myParent;
    }

    StMXMLItem getStatefulParent()
    {
        return myParent;
    }

    public XMLName getName()
    {
        return myBaseItem.getName();
    }

    public boolean isAncestorOf(IMXMLItem item)
    {
        assert item instanceof StMXMLItem;
        return ModelUtils.isAncestorOf(this, item);
    }

    /**
     * Return validity of this StMXMLItem.
     * 
     * @return boolean indicating validity.
     */
    public boolean isValid()
    {
        return myBaseItem.isValid();
    }

    /**
     * Remove item.
     * <p>
     * If the item is declared in the component we're changing, then just remove
     * that declaration. Otherwise, add a RemoveChild item in the current state.
     */
    public void remove()
        throws ModelEditException
    {
        beginEdit();
        try {
            getStatefulModel().getBaseModel().beginEditBatch();
            try {
                IState curState = getCurrentRootState();
                IMXMLItem baseItem = getBaseItem();

                // With no viewed state the base item is simply deleted.
                if (curState == null) {
                    // The fixer-upper captures references before the edit so after() can repair
                    // them once the item is gone.
                    IFixerUpper fixerUpper = RemoveFixerUpper.beforeEdit(baseItem, true, getCurrentRootState());
                    baseItem.remove();
                    fixerUpper.after();
                }
                else if (canRemoveDirectly(curState)) {
                    // use the base parent, not the stateful one
                    IMXMLItem baseParent = baseItem.getParent();
                    
                    IFixerUpper fixerUpper = RemoveFixerUpper.beforeEdit(baseItem, true, getCurrentRootState());
                    baseItem.remove();
                    fixerUpper.after();

                    // Removing the last value of a property inside an override leaves an empty
                    // override behind, which is deleted too.
                    if (baseParent != null && baseParent instanceof IProperty &&
                            baseParent.getParent() instanceof IOverride &&
                            ((IProperty)baseParent).getValue() == null) {
                        IOverride parentOverride = (IOverride)baseParent.getParent();
                        fixerUpper = RemoveFixerUpper.beforeEdit(parentOverride, true, getCurrentRootState());
                        parentOverride.remove();
                        fixerUpper.after();

                        // if this was the last override in this state, remove
                        // the overrides property
                        IProperty overridesProperty = curState.getProperty("overrides");
                        if (overridesProperty != null &&
                            overridesProperty.getValue() instanceof IArray &&
                            ((IArray)overridesProperty.getValue()).size() == 0)
                            overridesProperty.remove();
                    }
                }
                else {
                    // The item is declared outside the current state, so it is hidden by a
                    // RemoveChild override rather than deleted from the base.
                    IFixerUpper fixerUpper = RemoveFixerUpper.beforeEdit(baseItem, true, getCurrentRootState());
                    doRemoveUsingOverride(curState);
                    fixerUpper.after();
                }
            } finally {
                getStatefulModel().getBaseModel().endEditBatch();
            }
        } finally {
            endEdit();
        }
    }

    /**
     * Test whether this StMXMLItem can be removed directly.
     * <p>
     * Determine whether we should just remove this item outright, or in the
     * current state we should add a RemoveChild.
     * 
     * @param curState The current state.
     * @return true if the StMXMLItem can be removed directly.
     */
    protected boolean canRemoveDirectly(IState curState)
    {
        // we can remove directly when we're declared/defined in the current state
        return ModelUtils.isAncestorOf(curState, getBaseItem());
    }

    /**
     * Create a RemoveChild override item in the current state.
     * <p>
     * The RemoveChild item is added to the current state and references this
     * item.
     * 
     * @param curState The current state.
     */
    protected void doRemoveUsingOverride(IState curState)
        throws ModelEditException
    {
        // RemoveChild targets an item by ID, so items that cannot carry an ID cannot be removed
        // this way.
        if (!ModelUtils.canHaveID(this)) {
            assert false;
            throw new ModelEditException("Unable to assign an ID to this kind of item.");
        }

        IRemoveChild removeChild = (IRemoveChild)curState.newOverride("RemoveChild");
        removeChild.getTarget().setItem(getBaseItem());
    }

    /**
     * The current root state.
     * 
     * @return IState The current root state.
     */
    protected IState getCurrentRootState()
    {
        // The viewed state name always comes from the stateful root and is resolved against the
        // base root's states.
        return getRootState(((StComponentInstance)getStatefulModel().getRoot()).getViewedState());
    }

    /**
     * Get the state with the given name from the baseRoot.
     * 
     * @param stateName The state name to find.
     * @return IState The root state.
     */
    protected IState getRootState(String stateName)
    {
        StComponentInstance stRoot = (StComponentInstance)getStatefulModel().getRoot();
        assert stRoot.getBaseItem() instanceof IComponentInstance;
        IComponentInstance baseRoot = (IComponentInstance)stRoot.getBaseItem();
        return baseRoot.getState(stateName);
    }

    /**
     * Get immediate children.
     * 
     * @return List of child StMXMLItem very shallow iteration.
     */
    public List getChildren()
    {
        return myChildren;
    }

    /**
     * IMXMLItem
     */
    public boolean hasChildren()
    {
        if (myChildren != null && myChildren.size() > 0)
            return true;

        return false;
    }

    /**
     * Return whether this node in the model is editable, as reported by the
     * base item.
     */
    public boolean isEditable()
    {
        return getBaseItem().isEditable();
    }

    /**
     * Return IMXMLModel.
     * 
     * @return IMXMLModel The StMXMLModel for this item.
     */
    public IMXMLModel getModel()
    {
        return myModel;
    }

    private Iterator getSiblings()
    {
        if (getParent() == null)
            return null;

        List siblings = ((IMXMLItem)getParent()).getChildren();
        assert siblings != null;
        if (siblings == null)
            return null;

        return siblings.iterator();
    }

    /* inherited from IMXMLItem */
    public IMXMLItem getPrevSibling()
    {
        return ModelUtils.getPrevSibling(getSiblings(), this);
    }

    /* inherited from IMXMLItem */
    public IMXMLItem getNextSibling()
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

    public void visit(IMXMLModel.IMXMLModelVisitor visitor)
    {
        ModelUtils.visit(this, visitor);
    }

    public String getID()
    {
        return getBaseItem().getID();
    }

    public void setID(String id)
        throws ModelEditException
    {
        if (!ModelUtils.canHaveID(this)) {
            assert false;
            throw new ModelEditException("Unable to assign an ID to this kind of item.");
        }

        beginEdit();
        try {
            IMXMLModel baseModel = getStatefulModel().getBaseModel();
            baseModel.beginEditBatch();
            try {
                ((IMXMLModelPrivate)baseModel).changeID(getBaseItem(), id);
            } finally {
                baseModel.endEditBatch();
            }
        } finally {
            endEdit();
        }
    }

    public boolean isAttribute()
    {
        IMXMLItem baseItem = getBaseItem();
        if (baseItem instanceof ISetProperty) {
            ISetProperty setProperty = (ISetProperty)baseItem;
            // A SetProperty counts as an attribute when its value property is written as an
            // attribute.
            IProperty valueProperty = setProperty.getProperty(setProperty.getValueAttributeName());
            if (valueProperty != null && valueProperty.isAttribute())
                return true;
            else
                return false;
        }
        else
            return baseItem.isAttribute();
    }

    /*
     * below here are internal item editing methods & helpers
     */

    /** Internal item manipulation methods **/

    void internalRemove(boolean sendNotifications)
    {
        if (myParent != null)
            myParent.internalRemoveChild(this, sendNotifications);
    }

    void internalRemoveChild(StMXMLItem stChild, boolean sendNotifications)
    {
        // The child must be present; removing an absent child would still send change
        // notifications.
        assert myChildren.indexOf(stChild) != -1;
        if (sendNotifications)
            getStatefulModel().changing(stChild, 2);

        // actually remove from the list *before* we send the notification
        myChildren.remove(stChild);
        stChild.setParent(null);

        if (sendNotifications) {
            // remove itemmap entries
            stChild.visit(new UpdateItemMapVisitor(false));
            getStatefulModel().changed(stChild, 2);
        }
    }

    /**
     * an mxml visitation class which adds and removes stateful items from our item map.
     */
    private class UpdateItemMapVisitor implements IMXMLModel.IMXMLModelVisitor
    {
        private boolean myIsAdding;

        public UpdateItemMapVisitor(boolean isAdding)
        {
            myIsAdding = isAdding;
        }

        public void preVisit(IMXMLItem item)
        {
            assert item instanceof StMXMLItem;
            if (myIsAdding)
                getStatefulModel().getItemMap().put(((StMXMLItem)item).getBaseItem(), item);
            else
                getStatefulModel().getItemMap().remove(((StMXMLItem)item).getBaseItem());
        }

        public void postVisit(IMXMLItem item)
        {
        }
    }
    
    void internalAddChild(StMXMLItem stChild, StMXMLItem childToInsertAfter, boolean sendNotifications)
    {
        if (sendNotifications)
            getStatefulModel().changing(stChild, 1);

        assert stChild.getParent() == null;
        // A null anchor means insert at the front, not at the end.
        if (childToInsertAfter == null)
            myChildren.add(0, stChild);
        else {
            int index = myChildren.indexOf(childToInsertAfter);
            assert index != -1;
            myChildren.add(index + 1, stChild);
        }
        stChild.setParent(this);

        if (sendNotifications) {
            // add itemmap entries
            stChild.visit(new UpdateItemMapVisitor(true));
            getStatefulModel().changed(stChild, 1);
        }
    }

    void internalMove(MXMLSelection relativeToSel)
    {
        // Moving an item relative to itself is a no-op.
        if (relativeToSel.getInsertionPointItem() != this) {
            getStatefulModel().changing(this, 4);
            // Notifications are suppressed for the inner remove and insert so listeners see a
            // single move event.
            internalRemove(false);
            getStatefulModel().internalInsert(this, relativeToSel, false);
            getStatefulModel().changed(this, 4);
        }
    }

    void internalRemoveChildren(boolean sendNotifications)
    {
        if (sendNotifications)
            getStatefulModel().beginInternalEditBatch();

        // Iterates backwards because each call shrinks the list.
        for (int i = myChildren.size() - 1; i >= 0; i--)
            internalRemoveChild((StMXMLItem)myChildren.get(i), sendNotifications);

        assert myChildren.size() == 0;

        if (sendNotifications)
            getStatefulModel().endInternalEditBatch();
    }

    void internalAddProperty(StProperty stProperty, boolean sendNotifications)
    {
        // find insertion location
        StMXMLItem prevChild = null;
        for (int i = 0; i < myChildren.size(); i++) {
            StMXMLItem child = (StMXMLItem)myChildren.get(i);
            // Properties are kept first and sorted by name; the new property goes after the last
            // property whose name is not greater. For children a, c, Box, adding b lands after a.
            if (!(child instanceof IProperty) ||
                    child.getName().getName().compareTo(stProperty.getName().getName()) > 0)
                break;
            prevChild = child;
        }
        internalAddChild(stProperty, prevChild, sendNotifications);
    }

    void dispose()
    {
        for (int i = 0; i < myChildren.size(); i++)
            ((StMXMLItem)myChildren.get(i)).dispose();
    }

    void beginEdit()
        throws ModelEditException
    {
        // Every edit checks validity first, so edits on a stale item fail before the model is
        // touched.
        if (!isValid())
            throw new ModelEditException("Item is not valid");

        getStatefulModel().beginEdit();
    }

    void endEdit()
    {
        getStatefulModel().endEdit();
    }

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
}

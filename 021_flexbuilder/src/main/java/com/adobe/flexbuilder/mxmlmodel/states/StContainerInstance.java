/*
 * Stateful wrapper for a container component. To insert a new child, it first asks the stateful
 * model for the base parent to insert into. If that parent is an AddChild, the new item is created
 * as the AddChild's target. If it is a plain container, the item is inserted there directly,
 * before the base item of the stateful anchor. AddChild references are then fixed up, all inside
 * one base-model edit batch. The base result is swapped for its stateful wrapper through the
 * model's item map. Read-only queries pass straight through to the base container.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

/**
 * Stateful IContainerInstance.
 */
class StContainerInstance extends StComponentInstance implements IContainerInstance
{
    public StContainerInstance()
    {
    }
    
    /**
     * Return base item as IContainerInstance.
     * 
     * @return The IContainerInstance for this MXML item's baseItem.
     */
    IContainerInstance getBaseItemAsContainer()
    {
        // With assertions off, a base item that is not a container fails at the cast below
        // instead.
        assert getBaseItem() instanceof IContainerInstance;
        return (IContainerInstance)getBaseItem();
    }

    /**
     * IContainerInstance interface
     */
    public IComponentInstance newComponentInstance(XMLName componentName)
        throws ModelEditException
    {
        // A null anchor and tag type 0 leave both choices to the full overload.
        return newComponentInstance(
            componentName,
            null,
            0);
    }

    public IComponentInstance newComponentInstance(
        XMLName componentName,
        IMXMLItem insertBefore,
        int createTagType)
        throws ModelEditException
    {
        // Throws if this item is invalid; paired with endEdit in the finally below.
        beginEdit();
        try {
            IComponentInstance result = null;
            // Groups every base-model change of this insert into one batch, closed in the finally
            // even when an insert throws.
            getStatefulModel().getBaseModel().beginEditBatch();
            try {
                IComponentInstance newParent = getStatefulModel().prepareForInsert(
                    this, insertBefore);
                IAddChild newAddChild = null;
                if (newParent instanceof IAddChild) {
                    newAddChild = (IAddChild)newParent;
                    // In this branch the anchor is not passed on; only the name and tag type reach
                    // the AddChild.
                    result = newAddChild.newTargetDefinition(
                        componentName,
                        createTagType);
                } else if (newParent instanceof IContainerInstance) {
                    result = ((IContainerInstance)newParent).newComponentInstance(
                        componentName,
                        insertBefore == null ? null : ((StMXMLItem)insertBefore).getBaseItem(),
                        createTagType);
                } else {
                    // Any other parent type leaves result null, and the fixup below still runs.
                    assert false;
                }
                // Runs in both branches; newAddChild is null when the item went straight into a
                // base container.
                getStatefulModel().fixupAddChildReferences(
                    getCurrentRootState(),
                    result,
                    this,
                    (StMXMLItem)insertBefore,
                    newAddChild);
            } finally {
                getStatefulModel().getBaseModel().endEditBatch();
            }
            if (result != null) {
                assert getStatefulModel().getItemMap().containsKey(result);
                // The item map links base items to their stateful wrappers, so the caller gets the
                // wrapper and not the base item.
                result = (IComponentInstance)getStatefulModel().getItemMap().get(result);
            }
            return result;
        } finally {
            endEdit();
        }
    }

    /**
     * StMXMLItem interface
     */
    public String toShortString()
    {
        // For a Button tag with id b1, this yields "StContainer Button 'b1'"; without an id it is
        // just "StContainer Button".
        String result = new StringBuffer("StContainer ").append(getName().getName()).toString();
        String id = getID();
        if (id != null)
            result = new StringBuffer(result).append(" '").append(id).append("'").toString();

        return result;
    }

    public boolean definitionHasVisibleChildren()
    {
        return getBaseItemAsContainer().definitionHasVisibleChildren();
    }
}

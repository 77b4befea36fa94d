/*
 * Stateful wrapper for container components. New children are created in the base model and
 * returned as their stateful counterparts from the item map. newInstance opens a stateful edit and
 * a base edit batch, and asks the stateful model which parent should actually receive the insert.
 * It then creates either an add-child target definition or a plain component in that parent, and
 * has the model fix add-child references for the current state. Insertion queries are answered by
 * the base container or by this item's own position.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.List;

/**
 * Stateful container instance implementation
 * @exclude
 */
class StContainerInstance extends StComponentInstance
    implements IContainerInstance
{
    public StContainerInstance() {}

    //--------------------------------------------------------------------------
    //
    //  Methods
    //
    //--------------------------------------------------------------------------

    /*package*/ IContainerInstance getBaseItemAsContainer() 
    {
        // Only meaningful when the factory built this wrapper for a container base item, so the
        // cast is asserted first.
        assert(getBaseItem() instanceof IContainerInstance);
        return (IContainerInstance)getBaseItem();
    }
    
    //--------------------------------------------------------------------------
    //
    //  IContainerInstance implementation
    //
    //--------------------------------------------------------------------------
    
    /**
     * {@inheritDoc}
     */
    public IComponentInstance newComponentInstance(XMLName name)
                                 throws ModelEditException
    {
        // Passes no insertion anchor and zero options.
        return newComponentInstance(name, null, 0);
    }
    
    /**
     * {@inheritDoc}
     */
    public IInstance newInstance(XMLName name, IMXMLItem before,
                                 int options)
                throws ModelEditException
    {
        beginEdit();
        try
        {
            IComponentInstance result = null;

            getStatefulModel().getBaseModel().beginEditBatch();
            try
            {
                // Most cases, this container IS the insertion point; but
                // maybe not. If "before" isn't null, maybe it's in some
                // non-instance sub-item of our children, and they might
                // be in an override. Hence "prepareForInsert" call below
                IComponentInstance newParent =
                                getStatefulModel().prepareForInsert(this, before);

                IAddChild newAddChild = null;
                // IAddChild is tested before IContainerInstance, so a parent that implements both
                // always gets a target definition.
                if (newParent instanceof IAddChild)                 
                {
                    newAddChild = (IAddChild)newParent;
                    result = newAddChild.newTargetDefinition(name, options);
                }
                else if (newParent instanceof IContainerInstance)
                {
                    // The caller passes stateful items, but the base container needs the base item
                    // it wraps as the anchor.
                    result = ((IContainerInstance)newParent).newComponentInstance(name,
                                      (before == null) ? null : ((StMXMLItem)before).getBaseItem(),
                                      options);
                }
                else
                {
                    // If the parent is of neither kind, result stays null, and the method returns
                    // null when assertions are disabled.
                    assert(false);
                }
       
                // After an insert, if there's an addChild/addItem property, we need to update
                // its target if it didn't move relative to the base model
                getStatefulModel().fixupAddChildReferences(getCurrentRootState(), result, this,
                                      (StMXMLItem)before, newAddChild);
            }
            finally
            {
                // Closing the batch here, before the item-map lookup below, is the order the
                // lookup's assert expects.
                getStatefulModel().getBaseModel().endEditBatch();
            }
            
            if (result != null)
            {
                assert(getStatefulModel().getItemMap().containsKey(result));
                // The base component is exchanged for its stateful counterpart, so callers never
                // receive base-model items.
                result = (IComponentInstance)getStatefulModel().getItemMap().get(result);
            }
                
            return result;        
        }
        finally
        {
            endEdit();
        }
    }
    
    //--------------------------------------------------------------------------
    //
    //  Overridden Methods
    //
    //--------------------------------------------------------------------------
    
    /**
     * @return String
     */
    public String toShortString()
    {
        // For example, a container named Canvas with id c1 gives StContainer Canvas 'c1'; without
        // an id, the quoted part is left out.
        String result = "StContainer " + getName().getName();
        String id = getID();
        if (id != null)
            result += " \'" + id + "\'";
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    public List<? extends IInstance> getInstances()
    {
        // Property children are excluded first, and only the remaining children that implement
        // IInstance are returned.
        return CollectionsUtil.filter(getNonPropertyChildren(), IInstance.class);
    }
    
    //--------------------------------------------------------------------------
    //  IDesignModelPosition wrapper implementation
    //--------------------------------------------------------------------------
    
    public boolean canInsert()
    {
        // Whether an insert is allowed is decided entirely by the base container.
        return getBaseItemAsContainer().canInsert();
    }

    public IDesignModel.IModelPosition getInsertionPosition(int sameAsChildrenAlreadyIn)
    {
        // The argument is passed straight to getPosition unchanged.
        return getPosition(sameAsChildrenAlreadyIn);
    }

    public void makeInsertionPosition() throws ModelEditException
    {
        // Nothing to do
    }

}

/*
 * Gives a stateful component's array-valued property an accessor that edits the base model and
 * hands back stateful items. newChild opens a stateful edit and, inside it, a base-model edit
 * batch. If a state is being viewed and neither the component nor an existing set-property lies
 * inside that state, it creates a set-property override, clones the array into it and inserts into
 * the clone. Selected base items are carried over to their clones. Base items returned by the base
 * accessor are turned into stateful items through the stateful model's item map, which is asserted
 * to hold them once the batch has ended.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.AbstractArrayAccessor;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.ICloneableMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateful array accessor implementation
 * @exclude
 */
public class StArrayAccessor extends AbstractArrayAccessor
{
    /**
     * Constructor
     * @param component component holding the array
     * @param propertyName name of the array property being accessed
     */
    public StArrayAccessor(StComponentInstance component, String propertyName)
    {
        super(component, propertyName);
        // Kept with its stateful type so the methods below can reach the stateful model, the
        // current root state and override creation without casting.
        myComponent = component;
    }

    /**
     * {@inheritDoc}
     */
    public IMXMLItem newChild(XMLName name, IMXMLItem before, int options)
                                             throws ModelEditException
    {
        // The stateful edit is opened first and closed last in the outer finally, so the base
        // batch opened below always nests inside it.
        myComponent.beginEdit();
        try {
            IMXMLItem result = null;
            List<IDesignItem> updatedSelection = null;
            
            IMXMLModel baseModel = myComponent.getStatefulModel().getBaseModel();
            
            baseModel.beginEditBatch();
            try {
                IState curState = myComponent.getCurrentRootState();
                StProperty stProperty = (StProperty)myComponent.getProperty(propertyName);                
                
                // This is the default target: the array held directly by the base component, used
                // unless the property is already set through a set-property.
                IArray baseAccessor = ((IComponentInstance)myComponent.getBaseItem()).getArrayAccessor(propertyName);
                
                // If there's a set or override for the property, use it's array instead, for new item creation
                if (stProperty != null && stProperty.getBaseItem() instanceof ISetProperty)
                {
                    Object propValue = ((ISetProperty)stProperty.getBaseItem()).getPropertyValue();
                    // A set-property whose value is not an array leaves the component's own
                    // accessor in use.
                    if (propValue instanceof IArray)
                        baseAccessor = (IArray)propValue;
                }
    
                // Figure out what base item we're inserting before (while that'll be valid) if any
                IMXMLItem baseBefore = (before == null) ? null : ((StMXMLItem)before).getBaseItem(); 
                
                // An override is needed only when a state is viewed, the base component is
                // declared outside that state, and no set-property for this array already sits
                // under it. For example, while viewing state s with the component in the main
                // document and no set-property, the clone branch runs. If the property's
                // set-property already lives inside s, the else branch edits that array in place.
                if (curState != null && 
                    !ModelUtils.isAncestorOf(curState, myComponent.getBaseItem()) &&
                    (stProperty == null || !ModelUtils.isAncestorOf(curState, stProperty.getBaseItem())))
                {
                    // Create and use override to add property
                    ISetProperty override = myComponent.createSetProperty(curState, propertyName);
                    
                    // Clone the array property, so we can modify it without editing a base item
                    IArray clonedArray = (IArray)((ICloneableMXMLItem)baseAccessor).cloneAsProperty(override, override.getValueAttributeName());
                    
                    // Now map of the stateless parts of baseBefore to their clone counterparts
                    if (baseBefore != null)
                        baseBefore = translateClonedItem(baseAccessor, clonedArray, baseBefore);
                    
                    // The selection is copied into a mutable list because selected base items are
                    // swapped for their clones before it is reapplied.
                    DesignModelSelection baseSelection = baseModel.getSelectionProvider().getSelection();
                    List<IDesignItem> baseSelectionList = new ArrayList<IDesignItem>(baseSelection.toList());
                    
                    // Check if each item in baseAccessor is currently selected, and if so,
                    // replace it with the corresponding clone, on baseSelectlist, which we'll use
                    // to restore the selection later
                    for (IMXMLItem baseItem : baseAccessor)
                    {
                        // updatedSelection is assigned only when at least one selected item was
                        // swapped, so the selection is reset only in that case.
                        if (baseSelectionList.contains(baseItem))
                        {
                            baseSelectionList.remove(baseItem);
                            baseSelectionList.add(translateClonedItem(baseAccessor, clonedArray, baseItem));
                            updatedSelection = baseSelectionList;
                        }
                    }
                    
                    // The anchor was translated above, so it refers to an element of the clone
                    // rather than of the original array.
                    result = clonedArray.newChild(name, baseBefore, options);
                }
                else
                    result = baseAccessor.newChild(name, baseBefore, options);
            }
            finally
            {
                baseModel.endEditBatch();
            }
            
            // The new child is a base item. The lookup runs after endEditBatch, and the assert
            // requires the item map to hold that base item by then.
            if (result != null)
            {
                assert(myComponent.getStatefulModel().getItemMap().containsKey(result));
                result = (IMXMLItem)myComponent.getStatefulModel().getItemMap().get(result);
            }
            
            // The selection is reapplied only after the batch has closed and the result has been
            // mapped.
            if (updatedSelection != null)
                baseModel.getSelectionProvider().setSelection(new DesignModelSelection(updatedSelection));
            
            return result;            
        }
        finally
        {
            myComponent.endEdit();
        }
    }
    
    /**
     * Maps an item to its clone by position: it finds the item's index in the original array and
     * returns the clone's element at that index. For example, an item at index 2 maps to
     * clonedArray.get(2). The mapping relies on the clone keeping the original order. If the item
     * is not found, the method returns null when assertions are off.
     */
    private IMXMLItem translateClonedItem(IArray originalArray, IArray clonedArray, IMXMLItem item)
    {
        IMXMLItem result = null;
        
        int index = ModelUtils.getItemIndex(originalArray, item);
        assert(index >= 0);
        if (index >= 0)
            result = clonedArray.get(index);
        assert(result != null);
                
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void makeItem() throws ModelEditException
    {
        // Always delegates to the base component's own array, even when a set-property override
        // holds a separate array.
        IArray baseAccessor = ((IComponentInstance)myComponent.getBaseItem()).getArrayAccessor(propertyName);
        baseAccessor.makeItem();
    }
    
    /**
     * {@inheritDoc}
     */
    public IMXMLItem getItem()
    {
        IArray baseAccessor = ((IComponentInstance)myComponent.getBaseItem()).getArrayAccessor(propertyName);        
        
        // The base accessor answers, and a non-null result is then mapped to its stateful item in
        // the same way as in newChild.
        IMXMLItem result = baseAccessor.getItem();
        
        if (result != null)
        {
            assert(myComponent.getStatefulModel().getItemMap().containsKey(result));
            result = (IMXMLItem)myComponent.getStatefulModel().getItemMap().get(result);
        }
        
        return result;        
    }

    private StComponentInstance myComponent;
}

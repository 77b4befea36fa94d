package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.mxmlmodel.AbstractArrayAccessor;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.ICloneableMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

/**
 * Stateful MXML Array item accessor.
 */
public class StArrayAccessor extends AbstractArrayAccessor
{
    private StComponentInstance myComponent;

    public StArrayAccessor(StComponentInstance component, String propertyName)
    {
        super(component, propertyName);
        myComponent = component;
    }

    /**
     * Create a new component and insert it into this Array. See
     * {@link com.adobe.flexbuilder.mxmlmodel.IArrayAccessor IArrayAccessor}.
     */
    public IMXMLItem newChild(XMLName componentName, IMXMLItem insertBefore, int createTagType)
        throws ModelEditException
    {
        myComponent.beginEdit();
        try {
            IMXMLItem result = null;
            myComponent.getStatefulModel().getBaseModel().beginEditBatch();
            try {
                IState curState = myComponent.getCurrentRootState();
                StProperty stProperty = (StProperty)myComponent.getProperty(propertyName);
                IArray baseAccessor = ((IComponentInstance)myComponent.getBaseItem()).getArrayAccessor(propertyName);
                // A set or override of the property holds its own array: new items go there
                if (stProperty != null && stProperty.getBaseItem() instanceof ISetProperty) {
                    Object propValue = ((ISetProperty)stProperty.getBaseItem()).getPropertyValue();
                    if (propValue instanceof IArray)
                        baseAccessor = (IArray)propValue;
                }
                // Callers pass stateful items, so the insertion anchor is translated to its base
                // item before reaching the base model.
                IMXMLItem baseBefore = insertBefore == null ? null : ((StMXMLItem)insertBefore).getBaseItem();
                // Insert into the base array when no state is viewed, or when the component or its
                // property is already declared inside the current state; otherwise the edit must
                // go into an override.
                if (!(curState != null &&
                    !ModelUtils.isAncestorOf(curState, myComponent.getBaseItem()) &&
                    (stProperty == null || !ModelUtils.isAncestorOf(curState, stProperty.getBaseItem()))))
                    result = baseAccessor.newChild(componentName, baseBefore, createTagType);
                else {
                    // the array isn't declared in the current state: clone it into a
                    // SetProperty override and insert into the clone
                    ISetProperty override = myComponent.createSetProperty(curState, propertyName);
                    // The clone lives under the override's value attribute, so the current state
                    // gets its own copy of the array and the base array stays untouched.
                    IArray clonedArray = (IArray)((ICloneableMXMLItem)baseAccessor).cloneAsProperty(
                        override, override.getValueAttributeName());
                    // The anchor is an item of the base array; the clone holds copies in the same
                    // order, so insert before the copy at the anchor's index.
                    for (int i = 0; baseBefore != null && i < baseAccessor.size(); i++) {
                        if (baseAccessor.get(i) == baseBefore) {
                            baseBefore = clonedArray.get(i);
                            break;
                        }
                    }
                    result = clonedArray.newChild(componentName, baseBefore, createTagType);
                }
            } finally {
                // The batch closes before the item map lookup below, since the stateful wrapper
                // for the new base item is only expected in the map once the batch has been
                // processed.
                myComponent.getStatefulModel().getBaseModel().endEditBatch();
            }
            if (result != null) {
                assert myComponent.getStatefulModel().getItemMap().containsKey(result);
                // The base accessor returns a base item; callers get its stateful wrapper from the
                // item map instead.
                result = (IMXMLItem)myComponent.getStatefulModel().getItemMap().get(result);
            }
            return result;
        } finally {
            myComponent.endEdit();
        }
    }
}

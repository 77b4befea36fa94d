package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

/**
 * Stateful view of a property whose base item is either an IProperty or an ISetProperty; every
 * accessor branches on which of the two it wraps.
 */
class StProperty extends StMXMLItem implements IProperty {

    private XMLName myName = null;

    public StProperty() {}

    // We override setBaseItem so that we can grab the name for
    // this property, no matter if it's an IProperty or an ISetProperty.

    void setBaseItem(IMXMLItem baseItem) {
        super.setBaseItem(baseItem);
        if (getBaseItem() instanceof IProperty) {
            // The name is cached here so getName works without re-checking the base item's type.
            this.myName = ((IProperty)getBaseItem()).getName();
        }
        else if (getBaseItem() instanceof ISetProperty) {
            this.myName = new XMLName(((ISetProperty)getBaseItem()).getPropertyName());
        }
        else {
            assert(false);
        }
    }

    public XMLName getName() {
        return myName;
    }

    public String getStringValue() {
        if (getBaseItem() instanceof IProperty) {
            return ((IProperty)getBaseItem()).getStringValue();
        }
        else if (getBaseItem() instanceof ISetProperty) {
            return ((ISetProperty)getBaseItem()).getPropertyStringValue();
        }
        assert(false);
        return null;
    }
    
    /**
     * For a SetProperty there is no filtered form, so the raw property string value is returned.
     */
    public String getFilteredStringValue()
	{
    	if (getBaseItem() instanceof IProperty)
		{
			return ((IProperty)getBaseItem()).getFilteredStringValue();
		}
		else if (getBaseItem() instanceof ISetProperty)
		{
			return ((ISetProperty)getBaseItem()).getPropertyStringValue();
		}
		else
		{
			assert(false);
			return null;
		}
	}

    public Object getValue() {
        Object baseValue = null;
        Object returnedItem = null;
        if (getBaseItem() instanceof IProperty) {
            baseValue = ((IProperty)getBaseItem()).getValue();
        }
        else if (getBaseItem() instanceof ISetProperty) {
            baseValue = ((ISetProperty)getBaseItem()).getPropertyValue();
        }
        else {
            assert(false);
        }

        // Item values are mapped to their stateful counterparts so callers never receive a
        // base-model item; plain values pass through unchanged.
        if (baseValue instanceof IMXMLItem) {
            returnedItem = getStatefulModel().getItemMap().get(baseValue);
        }
        else {
            returnedItem = baseValue;
        }
        return returnedItem;
    }

    public String toShortString() {
        String output;
        output = "StProperty "+getName().getName();
        String val = getStringValue();
        if (val != null) {
            output += "="+val;
        }
        if (getParent() != null) {
            output += " of "+getParent().toShortString();
        }
        return output;
    }

    /**
     * Decides whether removal can simply delete this item, or must instead write an override that
     * restores the default value.
     */
    protected boolean canRemoveDirectly(IState curState) {
        if (!super.canRemoveDirectly(curState)) {
            return false;
        }
        // Only a property backed by a SetProperty needs the checks below.
        if (!(getBaseItem() instanceof ISetProperty)) {
            return true;
        }
        String defaultValue = getDefaultValue();
        IComponentInstance baseRoot = ((IComponentInstance)((StMXMLItem)getModel().getRoot()).getBaseItem());
        IState baseState = ModelUtils.getBaseState(baseRoot, curState);
        // Walks up the chain of base states, and the first SetProperty found for this component
        // and property name settles the answer.
        while (baseState != null) {
            IArray overrides = baseState.getOverrides();
            // Scans from the end, so the last matching override in a state is the one that counts.
            for (int i = overrides.size()-1; i >= 0; i--) {
                if (overrides.get(i) instanceof ISetProperty) {
                    ISetProperty override = (ISetProperty)overrides.get(i);
                    if ((override.getTarget().getItem() == getOwningComponent().getBaseItem()) &&
                        (override.getPropertyName().equals(getName().getName()))) {
                        // We found a SetProperty that is on the same component
                        // and has the same property name as us. If the values
                        // are the same, then we use the SetProperty to reset the
                        // value. Otherwise (if the values are different), we can not
                        // delete directly.
                        if (((override.getPropertyValue() == null) && (defaultValue == null)) || ((defaultValue != null) && defaultValue.equals(override.getPropertyStringValue()))) {
                            return true;
                        }
                        return false;
                    }
                }
            }
            // Neither override nor mismatch was found in this state, so the search moves to its
            // own base state.
            baseState = ModelUtils.getBaseState(baseRoot, baseState);
        }
        // We're either in the baseState, or we have no override in the current state.
        // Find out if the baseComponent we found contains us in it's property list. If
        // it doesn't contain us, then we can delete directly.
        StComponentInstance owningComponent = getOwningComponent();
        IComponentInstance baseComponent = owningComponent.getBaseItemAsType();
        String propName = getName().getName();
        IProperty prop = baseComponent.getProperty(propName);
        String propValue = baseComponent.getPropertyStringValue(propName);
        // We can delete directly if there is no property in the base state or if it
        // has the same value as our default value.
        if (!((prop != null) && ((propValue == null) || (!propValue.equals(defaultValue))))) {
            return true;
        }
        return false;
    }

    /**
     * Removes the property in the current state by writing a SetProperty that holds the default
     * value, or no value if there is no default.
     */
    protected void doRemoveUsingOverride(IState curState) throws ModelEditException {
        // Undo any/all overrides we may have done by setting this back to the default
        // value if there is one.  If there is no default value, the SetProperty is
        // left without a value.
        String defaultValue = getDefaultValue();
        // Already at its default value, so no override is needed.
        if ((defaultValue != null) && (defaultValue.equals(getStringValue()))) {
            return;
        }
        ISetProperty setProperty;
        // The existing SetProperty is reused only when it lies inside the current state; otherwise
        // a new one is created for this state.
        if ((getBaseItem() instanceof ISetProperty) && (ModelUtils.isAncestorOf(curState, getBaseItem()))) {
            // The SetProperty already belongs to the current state, so reuse it
            // after clearing its value.
            setProperty = (ISetProperty)getBaseItem();
            IProperty valueProp = setProperty.getProperty(setProperty.getValueAttributeName());
            if (valueProp != null) {
                valueProp.remove();
            }
        }
        else {
            setProperty = getOwningComponent().createSetProperty(curState, getName().getName());
        }
        if (defaultValue != null) {
            setProperty.setPropertyValue(defaultValue);
        }
    }

    /**
     * Returns the Inspectable defaultValue metadata, but only for properties whose override type
     * is SetProperty. An empty string is treated as no default.
     */
    private String getDefaultValue() {
        // If the property type is "SetProperty" then if there is {defaultValue} in the meta
        // data, use that as the default value. Otherwise there is no default value.
        if (getOwningComponent().getPropertyOverrideType(getName().getName()).equals("SetProperty")) {
            // Code-model metadata is read while holding the CMFactory lock.
            synchronized(CMFactory.getLockObject()) {
                ITagAttribute attrInfo = getOwningComponent().getPropertyInfo(getName().getName());
                if ((attrInfo != null) && (attrInfo instanceof ITagInspectableAttribute)) {
                    ITagInspectableAttribute inspAttrInfo = (ITagInspectableAttribute)attrInfo;
                    IMetaAttributes attributes = inspAttrInfo.getInspectable().getMetaAttributes();
                    if (attributes != null) {
                        IMetaAttribute inspMetaAttr = attributes.getFirstMetaAttributeByName("Inspectable");
                        if (inspMetaAttr != null) {
                            String defaultValue = inspMetaAttr.getValue("defaultValue", null);
                            if ((defaultValue != null) && defaultValue.equals(IMXMLConstants.emptyString)) {
                                defaultValue = null;
                            }
                            return defaultValue;
                        }
                    }
                }
            }
        }
        // no default value
        return null;
    }

    /**
     * Climbs the parents to the nearest StComponentInstance, and returns null if there is none.
     */
    private StComponentInstance getOwningComponent() {
        IMXMLItem owningComponent = getParent();
        while (owningComponent != null && !(owningComponent instanceof StComponentInstance)) {
            owningComponent = owningComponent.getParent();
        }
        return (StComponentInstance)owningComponent;
    }
}

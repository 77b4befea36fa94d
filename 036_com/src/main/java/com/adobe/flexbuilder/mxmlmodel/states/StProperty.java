package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.AbstractMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.MXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

/**
 * Stateful view of a property whose base item is either an IProperty or an ISetProperty override;
 * reads dispatch on which one it is.
 */
class StProperty extends StMXMLItem implements IMXMLProperty {
	
	private XMLName myName = null;
	
	public StProperty() {
	}
	
	/**
	 * The name is cached here, so the base item must be set before getName is called; any other
	 * base type trips the assertion and leaves the name null.
	 */
	void setBaseItem(IBaseMXMLItem item) {
		super.setBaseItem(item);
		if (getBaseItem() instanceof IProperty) {
			myName = ((IProperty)getBaseItem()).getName();
		} else if (getBaseItem() instanceof ISetProperty) {
			myName = new XMLName(((ISetProperty)getBaseItem()).getPropertyName());
		} else {
			assert false;
		}
	}

	public XMLName getName() {
		return myName;
	}
	
	public String getPropertyName() {
		return getName().getName();
	}

	public String getStringValue() {
		if (getBaseItem() instanceof IProperty) {
			return ((IProperty)getBaseItem()).getStringValue();
		} else if (getBaseItem() instanceof ISetProperty) {
			return ((ISetProperty)getBaseItem()).getPropertyStringValue();
		}
		assert false;
		return null;
	}
	
	/**
	 * For a base item that is an IMXMLProperty the filtered value comes from the base; for a
	 * SetProperty the raw property value is used unfiltered.
	 */
	public String getFilteredStringValue() {
		if (getBaseItem() instanceof IMXMLProperty) {
			return ((IMXMLProperty)getBaseItem()).getFilteredStringValue();
		} else if (getBaseItem() instanceof ISetProperty) {
			return ((ISetProperty)getBaseItem()).getPropertyStringValue();
		}
		assert false;
		return null;
	}

	public Object getValue() {
		Object baseValueItem = null;
		if (getBaseItem() instanceof IProperty) {
			baseValueItem = ((IProperty)getBaseItem()).getValue();
		} else if (getBaseItem() instanceof ISetProperty) {
			baseValueItem = ((ISetProperty)getBaseItem()).getPropertyValue();
		} else {
			assert false;
		}
		// A value that is itself an MXML item is mapped to its stateful counterpart, so callers
		// never receive a base-model item from here.
		if (baseValueItem instanceof IMXMLItem) {
			return getStatefulModel().getItemMap().get(baseValueItem);
		}
		return baseValueItem;
	}

	public String toShortString() {
		String result = "StProperty " + getName().getName();
		String value = getStringValue();
		if (value != null) {
			result += "=" + value;
		}
		if (getParent() != null) {
			result += " of " + getParent().toShortString();
		}
		return result;
	}
	
	/**
	 * Direct removal is allowed only when dropping this value leaves the property at its default
	 * in the current state.
	 */
	protected boolean canRemoveDirectly(IState curState) {
		if (!super.canRemoveDirectly(curState)) {
			return false;
		}
		
		if (!(getBaseItem() instanceof ISetProperty)) {
			return true;
		}

		String defaultValue = getDefaultValue();

		// Walks outward through base states, and within each state's overrides from last to first,
		// so the nearest matching SetProperty decides.
		IBaseComponentInstance baseRoot = (IBaseComponentInstance) ((StMXMLItem)getModel().getRoot()).getBaseItem();
		IState baseState = ModelUtils.getBaseState(baseRoot, curState);
		while (baseState != null) {
			IArray overrides = baseState.getOverrides();
			for (int i = overrides.size() - 1; i >= 0; i--) {
				if (overrides.get(i) instanceof ISetProperty) {
					ISetProperty override = (ISetProperty)overrides.get(i);
					if (override.getTarget().getItem() == getOwningComponent().getBaseItem() &&
							override.getPropertyName().equals(getName().getName())) {
						// When both the override value and the default are null they count as
						// equal and the override is treated as holding the default.
						if (override.getPropertyValue() != null || defaultValue != null) {
							if (defaultValue == null || !defaultValue.equals(override.getPropertyStringValue())) {
								return false;
							}
						}
						
						// We found a setproperty corresponding to this property in a base state
						// with the default value, so this one can be removed directly
						return true;
					}
				}
			}
			baseState = ModelUtils.getBaseState(baseRoot, baseState);
		}

		// If we get here, it means that we didn't find this property defined
		// in a parent state it might be defined on the tag itself
		// in which case we can remove it directly unless the property is
		// different from the default value.
		IComponentInstance baseComponent = getOwningComponent().getBaseItemAsType();
		String propName = getName().getName();
		IProperty prop = baseComponent.getProperty(propName);
		String propValue = baseComponent.getPropertyStringValue(propName);
		
		if (prop != null) {
			if (propValue == null || !propValue.equals(defaultValue)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Removal inside a state is expressed by overriding the property back to its default.
	 */
	protected void doRemoveUsingOverride(IState curState) throws ModelEditException {
		String defaultValue = getDefaultValue();
		if (defaultValue != null && defaultValue.equals(getStringValue())) {
			// We don't need to do anything because new override is going to have
			// the same value as the existing one
			return;
		}
		
		ISetProperty setProperty;
		// An existing override is reused only when the current state inherits from the one holding
		// it; otherwise a fresh override is created in the current state.
		if ((getBaseItem() instanceof ISetProperty) && ModelUtils.isAncestorOf(curState, getBaseItem())) {
			// If current state is a descendent of the state containing the override,
			// mutate the existing override to have the default value for the property
			setProperty = (ISetProperty) getBaseItem();
			IProperty valueProp = setProperty.getProperty(setProperty.getValueAttributeName());
			if (valueProp != null) {
	        	// Remove value attribute since setting it to default value
				valueProp.remove();
	        }
		} else {
			// Otherwise, create a new setProperty
			setProperty = getOwningComponent().createSetProperty(curState, getName().getName());
		}
		
		// With no known default the override is left with no value.
		if (defaultValue != null) {
			setProperty.setPropertyValue(defaultValue);
		}
	}
	
	// Reads the default value from the property's [Inspectable] metadata; an empty default counts as none
	private String getDefaultValue() {
		String defaultValue = null;
		// Only properties overridden through SetProperty have a default read here; other override
		// types always yield null.
		if (getOwningComponent().getPropertyOverrideType(getName().getName()).equals("SetProperty")) {
			// Code-model metadata is read while holding the shared factory lock.
			synchronized (CMFactory.getLockObject()) {
				ITagAttribute attrInfo = getOwningComponent().getPropertyInfo(getName().getName());
				if (attrInfo != null) {
					if (attrInfo instanceof ITagInspectableAttribute) {
						ITagInspectableAttribute inspAttrInfo = (ITagInspectableAttribute)attrInfo;
						IMetaTag[] tags = inspAttrInfo.getInspectable().getAllMetaTags();
						if (tags != null) {
							IMetaTag tag = inspAttrInfo.getInspectable().getMetaTagByName("Inspectable");
							if ((tag != null)) {
								defaultValue = tag.getAttributeValue("defaultValue"); 
								if (defaultValue != null) {
									if (defaultValue.equals(IMXMLConstants.emptyString)) {
										defaultValue = null;
									}
								}
							}
						}
					}
				}
			}
		}
		return defaultValue;
	}
	
	/**
	 * Climbs past non-component parents; returns null if no ancestor is a component instance.
	 */
	private StComponentInstance getOwningComponent() {
		IMXMLItem parent = getParent();
		while (parent != null && !(parent instanceof StComponentInstance))
			parent = parent.getParent();
		
		return (StComponentInstance) parent;
	}
	
	public void remove() throws ModelEditException {
		// Stateless properties on the root keep their attribute in every state, so removal only
		// clears the value.
		if (getComponent().isRoot() && MXMLModel.isStatelessRootProperty(getName().getName())) {
			// We can't remove a stateless root property, as we want to keep the attribute
			// across all states. So we'll simply clear the value
			((AbstractMXMLItem)getBaseItem()).getComponent().setProperty(getName().getName(), (String) null);
		} else {
			super.remove();
		}
	}
}

package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItemPrivate;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.MXMLModel;
import com.adobe.flexbuilder.mxmlmodel.NullComponentInstance;

import java.util.Set;

/* package */class SComponentProperty extends SMXMLItem<IMXMLProperty>
		implements IMXMLProperty {

	@Override
	public void remove() throws ModelEditException {
		// Stateless root properties on the root component are cleared across all states through
		// setPropertyInAllStates instead of being removed per state.
		if (getComponent().isRoot() && MXMLModel.isStatelessRootProperty(name.getName())) {
			// If removing a root property from the root component, defer to setPropertyInAllStates
			// to do the case analysis.
			getComponent().setPropertyInAllStates(name.getName(), (String)null);
			return;
		}

		beginEdit();
		try {
			// Note that removeFromCurrentState() correctly handles properties inherited from
			// intra-document extension-base, so we don't have to do anything specific for that here.
	
			// But the current state still might override a property value set in an earlier state.
			// We need to find out if that's the case, and remove the corresponding state from
			// the override's array of states to be set-in.
			removeFromCurrentState();
	
			// Peer into the base item for this property, in order to find any overridden value.
			IBaseMXMLItemPrivate baseItemPrivate = (IBaseMXMLItemPrivate)getBaseItem();
			// An earlier state's value that the removed override shadowed; the viewed state is
			// taken out of that value's included states so it no longer applies there either.
			IBaseMXMLItem overriddenValue = baseItemPrivate.getOverriddenItem(viewedState);
	
			if(overriddenValue != null) {
				Set<String> allPossibleStates = overriddenValue.getParent().getExtantStates();
				Set<String> defaultValueStates = overriddenValue.getIncludedStates(allPossibleStates);
				// The set is computed against every state the parent declares; the viewed state is
				// removed from it before the set is written back.
				defaultValueStates.remove(viewedState);
				overriddenValue.setIncludedStates(defaultValueStates, allPossibleStates, true);
			}
		} finally {
			endEdit();
		}
	}

	@Override public void setBaseItem(IBaseMXMLItem baseItem) {
		super.setBaseItem(baseItem);

		// The cached name pairs the base item's namespace with the property name, so it has to be
		// rebuilt whenever the base item changes.
		name = new XMLName(getBaseItem().getName().getXmlNamespace(), getBaseItemAsType().getPropertyName());
	}

	private XMLName name;
	
	@Override
	public XMLName getName() {
		return name;
	}

	public String getPropertyName() {
		return getBaseItemAsType().getPropertyName();
	}

	@Override
	public IComponentInstance getComponent() {
		IMXMLItem parent = getParent();
		// A property whose parent is not a component instance answers with the shared null-object
		// component, never with null.
		return (parent instanceof IComponentInstance) ? (IComponentInstance)parent
				: NullComponentInstance.get();
	}

	public String getFilteredStringValue() {
		return getBaseItemAsType().getFilteredStringValue();
	}

	public String getStringValue() {
		return getBaseItemAsType().getStringValue();
	}

	public Object getValue() {
		Object baseValue = getBaseItemAsType().getValue();
		// Item values come back as their stateful counterparts; other values, such as strings, are
		// returned unchanged.
		if (baseValue instanceof IMXMLItem) {
			assert(baseValue instanceof IBaseMXMLItem);
			return getModel().getStatefulItem((IBaseMXMLItem)baseValue);
		}
		
		return baseValue;
	}

	@Override
	public String toShortString() {
		String result = getClass().getSimpleName() + " " + getPropertyName();
		Object value = getValue();
		if (value instanceof String) {
			result += "=" + value;
		}
		if (getParent() != null) {
			result += " of " + getParent().toShortString();
		}
		return result;
	}
}

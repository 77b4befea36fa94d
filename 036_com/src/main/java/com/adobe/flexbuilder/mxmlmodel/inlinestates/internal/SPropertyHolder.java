/*
 * Presents a base property holder as it appears in one viewed state. Reads go through a cached
 * list of the property children visible in that state. Edits are forwarded to the base item
 * between beginEdit and endEdit, with names turned into their state-specific form when the base
 * item has more than one extant state. New base values are turned into stateful items by
 * finishCreateBaseObject before being returned. The cache is dropped whenever the viewed state
 * changes or a child is added, included or excluded, and getProperties rebuilds it from
 * filteredChildren on its next call.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBasePropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolderPrivate;
import com.adobe.flexbuilder.mxmlmodel.InlineStatesEncoder;
import com.adobe.flexbuilder.mxmlmodel.MXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;

class SPropertyHolder<T extends IPropertyHolder> extends SInstance<T> implements
		IPropertyHolderPrivate
{

	public IMXMLItem newPropertyValue(String propertyName, XMLName type, int rules)
			throws ModelEditException
	{
		// Every edit here is bracketed by beginEdit and the endEdit in finally, so the edit is
		// closed even when the base call throws ModelEditException.
		beginEdit();
		try
		{
			// The base item creates the value under the viewed-state name, and
			// finishCreateBaseObject supplies the stateful counterpart that callers of this view
			// receive.
			IBaseMXMLItem bo = (IBaseMXMLItem) getBaseItemAsType().newPropertyValue(
					getPropertyNameForViewedState(propertyName), type, rules);
			return finishCreateBaseObject(bo);
		}
		finally
		{
			endEdit();
		}
	}

	public void setProperty(String name, String value) throws ModelEditException
	{
		// Special case the stateless root properties.
		if(isRoot() && MXMLModel.isStatelessRootProperty(name))
		{
			// Stateless root properties skip the viewed-state naming and go to
			// setPropertyInAllStates instead.
			setPropertyInAllStates(name, value);
			return;
		}

		beginEdit();
		try
		{
			// A null value means removal: the property is looked up among this state's visible
			// properties and removed if present, so a missing property makes this a no-op.
			if (value == null)
			{
				IProperty prop = getProperty(name);
				if (prop != null)
					prop.remove();
			}
			else
			{
				// A non-null value is written under the state-specific name only when more than
				// one extant state exists; with a single state the plain name is used unchanged.
				getBaseItemAsType().setProperty(getPropertyNameForViewedState(name), value);
			}
			// Runs after both removal and assignment, and is given the plain name rather than the
			// state-specific one.
			InlineStatesEncoder.maybeEnsurePropIsExplicitInAllExtantStates((IBasePropertyHolder)this.getBaseItem(), null, name);
		}
		finally
		{
			endEdit();
		}
	}
	public void setProperty(String name, Number value) throws ModelEditException
	{
		// The number is turned into text by ModelUtils.formatNumber and then takes the string
		// path, including the stateless-root check.
		setProperty(name, ModelUtils.formatNumber(value));
	}
	
	public void setPropertyInAllStates(String propName, String propValue) throws ModelEditException
	{
		beginEdit();
		try
		{
			getBaseItemAsType().setPropertyInAllStates(propName, propValue);
		}
		finally
		{
			endEdit();
		}
	}
	
	public void setPropertyInAllStates(String propName, Number propValue) throws ModelEditException
	{
		beginEdit();
		try
		{
			getBaseItemAsType().setPropertyInAllStates(propName, propValue);
		}
		finally
		{
			endEdit();
		}
	}

	public void setProperty(String name, String value, boolean attribute) throws ModelEditException
	{
		// Unlike the two-argument form, this overload has no stateless-root or removal branch; it
		// casts the base item to IPropertyHolderPrivate and passes the attribute flag through.
		beginEdit();
		try
		{
			((IPropertyHolderPrivate)getBaseItem()).setProperty(getPropertyNameForViewedState(name), value, attribute);
		}
		finally
		{
			endEdit();
		}
	}

	public List<? extends IMXMLProperty> getProperties()
	{
		// The cache is built lazily and holds only the property children among filteredChildren,
		// in their order; a null field marks it as stale.
		if (filteredProperties == null)
		{

			assert children.containsAll(filteredChildren);

			filteredProperties = new ArrayList<SMXMLItem<?>>();
			for (SMXMLItem<?> child : filteredChildren)
			{
				if (child instanceof IMXMLProperty)
					filteredProperties.add(child);
			}
		}
		// Between invalidations each call reuses the cached list instead of scanning
		// filteredChildren again.
		return CollectionsUtil.cast(filteredProperties, IMXMLProperty.class);
	}

	public IMXMLProperty getProperty(String name)
	{
		assert name != null; // you're gonna get an NPE if you pass null anyway.
		// Linear search over the visible properties: the first one whose name matches is returned,
		// or null when none match, so a property hidden in the viewed state is not found.
		for (IMXMLProperty prop : getProperties())
		{
			if (name.equals(prop.getPropertyName()))
				return prop;
		}
		return null;
	}

	public String getPropertyStringValue(String propPath)
	{
		IProperty prop = getProperty(propPath);
		return prop == null ? null : prop.getStringValue();
	}

	public Object getPropertyValue(String propPath)
	{
		IProperty prop = getProperty(propPath);
		return prop == null ? null : prop.getValue();
	}

	public Object getFilteredPropertyValue(String propPath)
	{
		IMXMLProperty prop = getProperty(propPath);
		if (prop != null)
		{
			// String values come back in their filtered form; any other value is returned as is.
			return prop.getValue() instanceof String ? prop.getFilteredStringValue()
					: prop.getValue();
		}
		return null;
	}

	public String getFilteredPropertyStringValue(String propPath)
	{
		IMXMLProperty prop = getProperty(propPath);
		return prop == null ? null : prop.getFilteredStringValue();
	}

	public IArray getArrayAccessor(String propPath)
	{
		// This check asks the base item directly with the state-specific name and does not use the
		// filtered cache.
		String stateSpecificPropertyPath = InlineStatesEncoder.getStateSpecificPropertyName(propPath, viewedState);
		
		// Use the state-bound accessor only if the property already exists for the viewed state.
		if (((IPropertyHolder)getBaseItemAsType()).getProperty(stateSpecificPropertyPath) != null)
			return new SArrayAccessor(this, propPath, viewedState);
		
		// Otherwise the accessor is created without a state.
		return new SArrayAccessor(this, propPath);
	}

	public String getDefaultPropertyName()
	{
		return getBaseItemAsType().getDefaultPropertyName();
	}

	public ITagAttribute getPropertyInfo(String propertyName)
	{
		return getBaseItemAsType().getPropertyInfo(propertyName);
	}

	public boolean hasProperty(String name)
	{
		return getBaseItemAsType().hasProperty(name);
	}

	public boolean hasTag(String tagName, String compilerDirectiveToCheck)
	{
		return ((IPropertyHolderPrivate)getBaseItemAsType()).hasTag(tagName, compilerDirectiveToCheck);
	}

	@Override
	void switchToState(String state, boolean forceclean)
	{
		super.switchToState(state, forceclean);
		// Switching state changes which children are visible, so the cached property list must be
		// rebuilt.
		filteredProperties = null; // dirty
	}

	@Override
	void includeChildAndNotify(SMXMLItem<?> child, boolean isStateChange)
	{
		// Cleared before notifying, so any getProperties call made during notification rebuilds
		// the list instead of reading the old one.
		filteredProperties = null; // dirty
		super.includeChildAndNotify(child, isStateChange);
	}

	@Override
	void excludeChildAndNotify(SMXMLItem<?> child)
	{
		filteredProperties = null; // dirty
		super.excludeChildAndNotify(child);
	}

	@Override
	void addChildRaw(SMXMLItem<?> child)
	{
		super.addChildRaw(child);
		filteredProperties = null; // dirty
	}

	@Override
	void addChildRaw(int index, SMXMLItem<?> child)
	{
		super.addChildRaw(index, child);
		filteredProperties = null; // dirty
	}

	@Override
	void removeChildRaw(SMXMLItem<?> child)
	{
		super.removeChildRaw(child);
		// Removal only has to drop the child from an existing cache, with no full rebuild; a null
		// cache stays null.
		if (filteredProperties != null)
		{
			filteredProperties.remove(child);
		}
	}



	/**
	 * Returns the state-specific name of the property for the viewed state when the
	 * base item has more than one extant state; otherwise the plain property name.
	 */
	private String getPropertyNameForViewedState(String propName)
	{
		// With one extant state the name passes through unchanged, so a single-state document
		// keeps its plain property names.
		if (this.getBaseItem().getExtantStates().size() > 1)
			return InlineStatesEncoder.getStateSpecificPropertyName(propName, viewedState);
		else
			return propName;
	}

	public IMixedContentHost newMixedContentPropertyValue(String propertyName)
			throws ModelEditException
	{
		beginEdit();
		try
		{
			IBaseMXMLItem bo = (IBaseMXMLItem) getBaseItemAsType().newMixedContentPropertyValue(
					getPropertyNameForViewedState(propertyName));
			// The cast expects finishCreateBaseObject to return a mixed-content host for a
			// mixed-content base value.
			return (IMixedContentHost) finishCreateBaseObject(bo);
		}
		finally
		{
			endEdit();
		}
	}
	/**
	 * Visible property children for the viewed state; null means stale, and getProperties then
	 * recomputes it.
	 */
	private List<SMXMLItem<?>> filteredProperties;
}

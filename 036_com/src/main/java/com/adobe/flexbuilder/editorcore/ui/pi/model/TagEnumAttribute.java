/*
 * Combines an enum-valued attribute with a set of nested child attributes, so an MXML tag
 * attribute can be edited both by choosing a value and through its children; children are added
 * with a back-link, found by a name scan, and resolved against the parent component's property of
 * the same tag name.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.model;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;

import java.util.Collection;
import java.util.HashSet;

public class TagEnumAttribute extends EnumAttribute implements ITagAttribute {

	/**
	 * A HashSet keeps no order, so if two children share a tag name, which one getChildAttribute
	 * returns is not fixed.
	 */
	private HashSet<AttributeItem> fChildAttributes;
	private String fChildrenCategory;
	
	public TagEnumAttribute(String tagName, String category, String defaultValue, String[] acceptedValues, boolean bindable, String childrenCategory)
	{
		super(tagName, category, defaultValue, acceptedValues, bindable);
		
		fChildAttributes = new HashSet<AttributeItem>();
		fChildrenCategory = childrenCategory;		
	}
	
	public void addChildAttribute(AttributeItem childToAdd)
	{
		fChildAttributes.add(childToAdd);
		childToAdd.setParentAttribute(this);
	}
	
	public Collection<AttributeItem> getChildAttributes() {
		return fChildAttributes;
	}
	
	public AttributeItem getChildAttribute(String attributeName)
	{
		// Linear scan by tag name; returns null when no child matches.
		for (AttributeItem attribute : fChildAttributes)
		{
			if (attribute.getTagName().equals(attributeName))
			{
				return attribute;
			}
		}
		
		return null;
	}

	public String getChildrenCategory() {
		return fChildrenCategory;
	}
	
	public IComponentInstance getTagComponentInstance(
			IComponentInstance parentComponent) {
		
		if (parentComponent == null)
			return null;
		
		IMXMLProperty tagProp = parentComponent.getProperty(getTagName());
		if (tagProp != null)
		{
			Object value = tagProp.getValue();
			// A property whose value is not a component instance yields null, as does a missing
			// property.
			if (value instanceof IComponentInstance)
			{
				return (IComponentInstance)value;
			}
		}
		
		return null;
	}

	public boolean isChildrenChangesBasedOnValue()
	{
		// Always true, so callers treat this attribute's children as depending on its current
		// value.
		return true;
	}

	public void removeChildAttributes()
	{
		// Only empties the set; removed children are not passed to setParentAttribute again.
		fChildAttributes.clear();
	}
}

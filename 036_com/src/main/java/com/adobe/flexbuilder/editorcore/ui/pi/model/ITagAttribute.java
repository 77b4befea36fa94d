package com.adobe.flexbuilder.editorcore.ui.pi.model;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.Collection;

/**
 * This attribute represents an MXML tag attribute.  It can have
 * nested attributes that are other MXML tag attributes.  The 
 * recursion will terminate when we encounter a leaf attribute such
 * as String, Number, Style, etc.  For example Header is a tag 
 * attribute with a String nested attribute named text.
 */
public interface ITagAttribute {
	
	/**
	 * Adds a nested attribute. TagEnumAttribute also makes this attribute the child's parent.
	 */
	public void addChildAttribute(AttributeItem childToAdd);
	
	public Collection<AttributeItem> getChildAttributes();
	
	/**
	 * Looks up a nested attribute by tag name and returns null when none matches.
	 */
	public AttributeItem getChildAttribute(String attributeName);
	
	public String getChildrenCategory();
	
	/**
	 * Returns the component instance held by this tag's property on the given parent, or null.
	 */
	public IComponentInstance getTagComponentInstance(IComponentInstance parentComponent);
	
	/**
	 * In the case of an attribute like iconFunction (that can be assigned a value),
	 * its child attributes fileName, filePath, etc will need to change based on
	 * the value of the parent attribute.  
	 * Eg: iconFunction = "myIconFunc" should add a child attribute to define the
	 *     function where iconFunction = "" should remove that sub attribute
	 * @return true if the child attributes need to be modified based on the value
	 * of the parent attribute.  False otherwise.
	 */
	public boolean isChildrenChangesBasedOnValue();
	
	/**
	 * Drops all nested attributes, for example before rebuilding them when
	 * isChildrenChangesBasedOnValue is true.
	 */
	public void removeChildAttributes();
	
	
}

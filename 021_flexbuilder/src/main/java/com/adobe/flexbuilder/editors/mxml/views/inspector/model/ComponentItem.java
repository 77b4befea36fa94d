/*
 * Holds one component's class name and its attributes keyed by tag name for the properties view;
 * attributes are added one at a time and looked up by name.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;

import java.util.HashMap;

/////////////////////////////////////////////////////////////////
//
// ComponentItem
//
// PURPOSE:
//
// Represents a component's attributes that displays in the properties model
//
/////////////////////////////////////////////////////////////////

public class ComponentItem 
{
	private String	myClassName;
	/**
	 * Maps tag name to AttributeItem; getAttributeList hands out this same map, so changes made
	 * through it affect this item.
	 */
	private HashMap	myAttributeList;
	
	public ComponentItem(String inClassName)
	{
		myAttributeList = new HashMap();
		// A null class name is stored as an empty string, so getClassName never returns null.
		myClassName = (inClassName == null) ? "" : inClassName;
	}
	
	public String getClassName() { return myClassName; }
	
	public HashMap getAttributeList() { return myAttributeList; }
	
	public void addAttribute(AttributeItem inAttributeItem)
	{ 
		// Attributes with same names will replace each other!
		if(inAttributeItem != null)
			myAttributeList.put(inAttributeItem.getTagName(), inAttributeItem);
	}
	
	public AttributeItem findAttribute(String inAttributeName)
	{
		Object retVal = myAttributeList.get(inAttributeName);
		
		// An unknown name gives null from the map, which fails instanceof, so null is returned.
		if(retVal instanceof AttributeItem)
			return (AttributeItem) retVal;
		
		return null;
	}

}

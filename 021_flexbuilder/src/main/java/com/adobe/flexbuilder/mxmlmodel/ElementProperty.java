/*
 * Treats an MXML child tag as a property whose value comes from one of three places: a virtual
 * item, a child element, or the tag's character data. setValue brackets the change with
 * beginEdit/endEdit and changing/changed. Inside that bracket, doSetValue clears every child
 * element and virtual item, stores the new character data, and then updateText refreshes the text.
 */
package com.adobe.flexbuilder.mxmlmodel;

import java.util.ArrayList;
import java.util.Iterator;

class ElementProperty extends Tag
	implements IProperty, IPropertyPrivate
{
	/**
	 * If getMXMLModel returns null after the parent is set, no model is told about the new
	 * property.
	 */
	void setParent(IMXMLItem parent)
	{
		super.setParent(parent);
		MXMLModel aModel = getMXMLModel();
		if (aModel != null) aModel.newElementPropertyCreated(this);
	}

	public void setValue(String value) throws ModelEditException {
        beginEdit();
        try {
        	changing(3);
        	doSetValue(value);
        	
        	updateText();
			doSanityCheck();
			changed(3);
        } finally {
        	endEdit();
        }
	}
	public String getStringValue() {
		if (hasOpenAndClose())
			return getCharacterData();
		else
			return null;
	}
	public String getFilteredStringValue() {
		if (hasOpenAndClose()) return PropertyValueFilter.filter(getCharacterData(), this);
		else return null;
	}
	public Object getValue() {
		// Note that VirtualArray (VirtualObject) has to be considered "higher
		// priority" than "child elements", because there *is* always the
		// virtual child in a VirtualArray (because it has no close tag).
		if (childVirtualItems.size() > 0) return childVirtualItems.get(0);
		else if (getChildElements().size() > 0) return getFirstChildTag();
		else return getStringValue();
	}
	protected void removeAllChildren()
	{
		// Takes a copy of the children first, so removing them does not alter the list being
		// iterated.
		ArrayList items = new ArrayList();
		items.addAll(getElements());
		for (Iterator iter = items.iterator(); iter.hasNext(); )
		{
			Tag item = (Tag)iter.next();
			doRemoveElement(item);
			item.removeText();
		}
		items.clear();
		items.addAll(getVirtualItems());
		for (Iterator iter = items.iterator(); iter.hasNext(); )
		{
			MXMLItem item = (MXMLItem)iter.next();
			doRemoveVirtualItem(item);
			item.removeText();
		}
	}
	void doSetValue(String value)
	{
		removeAllChildren();
		doSetCharacterData(value);
	}
	protected void removeWithNoEditCheck()
	{
		Tag parent = (Tag)getParent();
		parent.removeElement(this);
	}
	public String toShortString()
	{
		return new StringBuffer("Property ").append(getName().getName()).
			append(" of ").append(getParent().toShortString()).toString();
	}
	/**
	 * Expects exactly one child element and no virtual items, and swaps that element for the
	 * VirtualArray without touching the text.
	 */
	void doReplaceValue(VirtualArray newValue)
	{
		assert getChildElements().size() == 1;
		assert getVirtualItems().size() == 0;
		getChildElements().remove(0);
		getVirtualItems().add(newValue);
		newValue.setParent(this);
	}
}

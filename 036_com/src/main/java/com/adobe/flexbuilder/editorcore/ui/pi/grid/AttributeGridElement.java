package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;

/**
 * Attribute grid element class is the table element version of the underlying attribute. All operations, callbacks will
 * be performed on the underlying attribute. The class provides a layer over the underlying attribute for formatting the
 * name, value string.
 */
public class AttributeGridElement implements IAttributeHolder, Comparable<AttributeGridElement>
{
	private AttributeItem myAttribute;
	
	/**
	 * Constructor
	 */
	public AttributeGridElement(AttributeItem inAttribute)
	{
		// Every call below reads through to this attribute, so the element never holds a stale
		// copy.
		myAttribute = inAttribute;
	}
	
	/**
	 * @see IAttributeHolder#getAttribute()
	 */
	public AttributeItem getAttribute()
	{
		return myAttribute;
	}
	
	/**
	 * @return name
	 */
	public String getName()
	{
		return myAttribute.getTagName();
	}
	
	/**
	 * @return value format. This should be read only to people outside the grid
	 */
	public int getValueFormat()
	{
		return myAttribute.getFormat();
	}
	
	/**
	 * @return value in the form of a string
	 */
	public String getValueString()
	{
		String value = myAttribute.getStringValue();
		if (value == null)
		{
			// A null value is shown as the empty string, so the grid never receives null.
			value = "";
		}
		return value;
	}
	
	/**
	 * @return if the contained value is valid.
	 */
	public boolean hasValidValue()
	{
		return myAttribute.hasValidValue();
	}
	
	/**
	 * The key the grid sorts by: the name.
	 */
	protected String getSortKey()
	{
		// Subclasses override this to change the order, and compareTo always goes through it.
		return getName();
	}
	
	/**
	 * Sorting API of Comparable interface
	 * 
	 * @see Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(AttributeGridElement other)
	{
		// The comparison is case-sensitive: "Zeta" sorts before "alpha". A null key throws.
		return getSortKey().compareTo(other.getSortKey());
	}
}

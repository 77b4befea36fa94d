package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

/**
 * The ChildTagAttribute is an attribute containing an MXML child.
 * It is always formatted as a String.
 */
public class ChildTagAttribute extends StringAttribute
{

	/**
	 * Constructor for ChildTagAttribute.
	 * @param inTagName The attribute's tag name, such as "width".
	 * @param inCategory The attribute's category, such as "Size".
	 * @param inFormat The format for this attribute. This type should
	 * 					be one of the values in AttributeFormat.
	 */
	public ChildTagAttribute(String inTagName, String inCategory, int inFormat)
	{
		// The null initial value and false bindability are then replaced by the fixed "edit in
		// code" text.
		super(inTagName, inCategory, inFormat, null, false);
		myValue = AttributesMessages.getString("CollectionAttribute.EditInCode");
	}

	public boolean editableAsAString()
	{
		return false;
	}

}

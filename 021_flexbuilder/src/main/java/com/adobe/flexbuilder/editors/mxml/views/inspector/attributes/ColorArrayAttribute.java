package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

/**
 * Class for representing color array attributes, such as fillColors.
 */
public class ColorArrayAttribute extends StringAttribute
{

	/**
	 * Constructor for ColorArrayAttribute.
	 * @param inTagName The attribute's tag name, such as "fillColors".
	 * @param inCategory The attribute's category, such as "Color".
	 * @param inFormat The format for this attribute. This type should
	 * 					be one of the values in AttributeFormat.
	 * @param inValue The initial value of the attribute as a String.
	 * @param inIsBindable True if the attribute allows only bindable input.
	 */
	public ColorArrayAttribute(String inTagName, String inCategory, int inFormat, String inValue, boolean inIsBindable)
	{
		super(inTagName, inCategory, inFormat, inValue, inIsBindable);

		// A data binding value is kept trimmed.
		if (inValue == null || (inValue != null && (valueIsADataBinding(inValue.trim()))))
		{
			if (inValue != null)
				myValue = inValue.trim();
		}
	}	// ColorArrayAttribute()
}	// class ColorArrayAttribute

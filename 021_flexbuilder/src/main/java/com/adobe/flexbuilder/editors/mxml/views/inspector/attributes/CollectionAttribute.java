package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

/**
 * Class for representing collection-based attributes, like dataProvider ICollectionView.
 */
public class CollectionAttribute extends StringAttribute
{

	/**
	 * Constructor for CollectionAttribute.
	 * @param inTagName The attribute's tag name, such as "dataProvider".
	 * @param inCategory The attribute's category, such as "ICollectionView".
	 * @param inFormat The format for this attribute. This type should
	 * 					be one of the values in AttributeFormat.
	 * @param inValue The initial value of the attribute as a String.
	 * @param inIsBindable True if the attribute allows only bindable input.
	 */
	public CollectionAttribute(String inTagName, String inCategory, int inFormat, String inValue, boolean inIsBindable)
	{
		super(inTagName, inCategory, inFormat, inValue, inIsBindable);

		// If there is no value, an empty value or a data binding, allow it to be edited.
		if (inValue == null || (inValue != null && (valueIsADataBinding(inValue.trim()) || inValue.length() == 0)))
		{
			if (inValue != null)
				myValue = inValue.trim();
			fIsArray = false;
		}
		else
			myValue = AttributesMessages.getString("CollectionAttribute.EditInCode");
	}	// CollectionAttribute()

	public boolean editableAsAString()
	{
		return !fIsArray;
	}	// editableAsAString()

	/**
	 * This defaults to true, so any value the constructor doesn't accept is treated as not
	 * editable as a string.
	 */
	private boolean fIsArray = true;

}	// class CollectionAttribute

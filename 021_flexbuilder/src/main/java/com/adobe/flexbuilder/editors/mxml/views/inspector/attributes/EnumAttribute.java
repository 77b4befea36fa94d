package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

/**
 * Class for representing enumeral attributes, like align:top.
 */
public class EnumAttribute extends AttributeItem
{

	/**
	 * Constructor for EnumAttribute.
	 * @param inTagName The attribute's tag name, such as "horizontalAlign".
	 * @param inCategory The attribute's category, such as "Text".
	 * @param inValue The initial value of the attribute as a String.
	 * @param inEnumerations The possible emumerations for this attribute.
	 * @param inIsBindable true if the attribute supports only bindable input and no strictly typed
	 * 					 values. If false, then the attributes supports only data entered in code.
	 */
	public EnumAttribute(
		String inTagName, 
		String inCategory, 
		String inValue, 
		String[] inEnumerations, 
		boolean inIsBindable)
	{
		this(inTagName, inCategory, inValue, inEnumerations, inIsBindable, null);
	}
	
	/**
	 * Constructor for EnumAttribute.
	 * @param inTagName The attribute's tag name, such as "horizontalAlign".
	 * @param inCategory The attribute's category, such as "Text".
	 * @param inValue The initial value of the attribute as a String.
	 * @param inEnumerations The possible emumerations for this attribute.
	 * @param inIsBindable true if the attribute supports only bindable input and no strictly typed
	 * 					 values. If false, then the attributes supports only data entered in code.
	 * @param inActualValues The actual values for the enumerations.
	 */
	public EnumAttribute(
		String inTagName, 
		String inCategory, 
		String inValue, 
		String[] inEnumerations, 
		boolean inIsBindable,
		String[] inActualValues)
	{
		super(inTagName, inCategory, AttributeFormat.Enumeration, inIsBindable);
		myEnumerations = inEnumerations;
		
		// Just set enumerations to an empty array.
		if (myEnumerations == null)
			myEnumerations = new String[0];
		
		setValue(inValue);
		// The actual values must match the enumerations one for one by index; assertions only run
		// when enabled.
		assert(inActualValues == null || inEnumerations.length == inActualValues.length);
		myActualValues = inActualValues;
	}

	/**
	 * Returns true if the value of this EnumAttribute is set. 
	 * An EnumAttribute is set if it contains a non-zero length String.
	 */
	public boolean valueIsSpecified()
	{
		if (myEnumString == null || myEnumString.length() <= 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the value myEnumString of this EnumAttribute. If EnumAttribute is
	 * not set, then this method returns null.
	 */
	public String getStringValue()
	{
		return myEnumString;
	}

	/**
	 * Sets the value of this EnumAttribute using an enumeration String 
	 * myEnumString. If the String is empty or equal to null, then this
	 * attribute is cleared.
	 * @param inEnumString The value of this attribute.
	 */
	public void setValue(String inEnumString)
	{
		myEnumString = inEnumString;
		// The index is reset first so an unmatched string leaves myIndex null rather than keeping
		// the old match.
		myIndex = null;

		// Try to find the index of this enumeration string.
		int index = getIndexOfString(inEnumString);
		if (index >= 0)
		{
			// The index is boxed so null can mean "no match or unset", which is separate from
			// index 0.
			myIndex = new Integer(index);
		}
	}

	/**
	 * Returns a string formatted to explain why the value which is currently 
	 * set for this attribute is invalid, if it is invalid. If it is valid, then 
	 * this method returns null.
	 */
	public String getReasonForInvalidity()
	{
		if (valueFormatIsValid())
		{
			return null;
		}
		return myEnumString + AttributesMessages.getString("EnumAttribute.Invalid");
	}

	/**
	 * Returns true if the value of this EnumAttribute is valid enumeration (ie
	 * one that matches). Note that an unset EnumAttribute (empty or null) enumerated
	 * string is a valid enum.
	 */
	protected boolean valueFormatIsValid()
	{
		// Only a non-empty string with no matching index is invalid; null and "" count as valid
		// because they mean unset.
		if (myIndex == null && myEnumString != null && myEnumString.length() != 0)
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns the index of the enumeration myEnumString. If this EnumAttribute is not 
	 * set, or if myEnumString does not correspond to a valid enumeration for this
	 * EnumAttribute, then this method returns null.
	 */
	public Integer getEnumIndex()
	{
		return myIndex;
	}

	/**
	 * Returns the enumeration myEnumString at index inIndex corresponding to this
	 * EnumAttribute. If inIndex is in the range [0.. enumeration count), then
	 * the appropriate enumeration string. Otherwise, this method returns an empty string.
	 */
	public String getEnumString(int inIndex)
	{
		String[] theEnums = getEnumerations();
		if (inIndex < 0 || inIndex >= theEnums.length)
		{
			return "";
		}

		return theEnums[inIndex];
	}

	/**
	 * Returns all available enumerations.
	 */
	public String[] getEnumerations()
	{
		return myEnumerations;
	}

	/**
	 * Returns all the actual enumeration values.
	 */
	public String[] getActualValues()
	{
		return myActualValues;
	}

	/**
	 * Returns the index of the String inString in our enumeration list. If 
	 * the String is not one of our enumerations, returns -1.
	 */
	private int getIndexOfString(String inString)
	{
		int index = -1;

		if (inString != null && inString.length() > 0)
		{
			String[] theEnums = getEnumerations();
			for (int i = 0; i < theEnums.length; i++)
			{
				// Comparison is exact and case sensitive, and when duplicates exist the first
				// match wins.
				if (inString.equals(theEnums[i]))
				{
					index = i;
					break;
				}
			}
		}

		return index;
	}

	// Enumerations.
	private String myEnumString;
	private Integer myIndex;
	private String[] myEnumerations;
	private String[] myActualValues;

}

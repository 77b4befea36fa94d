package com.adobe.flexbuilder.editorcore.ui.pi.model;

/** 
 * Class of attributes that return string values
 */
public class StringAttribute extends AttributeItem {

	/**
	 * May be null. valueIsSpecified treats null and empty alike, while getStringValue returns the
	 * value as given.
	 */
	protected String myValue;
	
	public StringAttribute(String inTagName, String inCategory, int inFormat, String inValue, boolean inIsBindable)
	{
		super( inTagName, inCategory, inFormat, inIsBindable);
		setValue(inValue);
	}
	
	/**
	 * Determine if this attribute has a valid value.  This is not the same as
	 * a valid string format.
	 * 
	 * @return boolean
	 */
	public boolean valueIsSpecified()
	{
		if(myValue != null && myValue.length() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Fetch the String value associated with this object.  This works whether
	 * the value is valid or not.
	 * 
	 * @return String value.  null if no value is set
	 */
	public String getStringValue()
	{
		return myValue;
	}
	
	/** 
	 * Set the value
	 * @param inValue String value
	 */
	public void setValue(String inValue)
	{
		// Stored as given with no checks, so every value, including null, is format-valid.
		myValue = inValue;
	}
	
	/** No reason, since any string value is valid. */
    public String getReasonForInvalidity() { return null; }

	/** Is the input format ok.  String Attributes are just strings. */
	@Override
	protected boolean valueFormatIsValid() { return true; }

}

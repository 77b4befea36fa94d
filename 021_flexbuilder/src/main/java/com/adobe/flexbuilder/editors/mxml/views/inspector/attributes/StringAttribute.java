package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

public class StringAttribute extends AttributeItem
{
    // The string this attribute was constructed with.
	protected String myValue;


    public StringAttribute(String inTagName, String inCategory,
        int inFormat, String inValue, boolean inIsBindable)
    {
        super(inTagName, inCategory, inFormat, inIsBindable);

        // setValue may be overridden, so subclass versions run here before the subclass
        // constructor has set its own fields.
        setValue(inValue);
    }


    /* Overrides AttributeItem.valueIsSpecified() */
    public boolean valueIsSpecified()
    {
        return myValue != null && myValue.length() > 0;
    }


    /**
     * @return the String value of the attribute as a String.
     */
    public String getStringValue() 
    {
        return myValue;
    }


    /**
     * Sets the value.  By default, this doesn't do any parsing, subclasses
     * should parse the string value.
     */
    public void setValue(String inValue)
    {
        // No validation happens here, so any value, including null, is accepted.
        myValue = inValue;
    }


    /**
     * @return null always for generic String attributes.  Subclasses should
     * override to return a reason for invalid values.
     */
    public String getReasonForInvalidity()
    {
        return null;
    }


    protected boolean valueFormatIsValid()
    {
        // Plain strings always have a valid format.
        return true;
    }
}

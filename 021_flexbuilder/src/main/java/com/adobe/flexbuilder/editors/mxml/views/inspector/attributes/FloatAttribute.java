package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import java.text.MessageFormat;

public class FloatAttribute extends AttributeItem
{
    // The string this attribute was constructed with.
    protected String myFloatString;

    // Whether myFloatString was successfully converted to a float.
    protected boolean myParseOK;

    // Copy of myFloatString converted to a float.  Invalid if myParseOK is false.
    protected float myFloat;

    // The minimum and maximum legal values (inclusive).
    protected float myMinValue = -Integer.MAX_VALUE;
    /**
     * The float default bounds come from int limits, so the default range is about plus or minus
     * 2.1474836E9 rather than the full float range.
     */
    protected float myMaxValue = Integer.MAX_VALUE;
	protected boolean myIsValid;


    public FloatAttribute(String inTagName, String inCategory,
        String inValue, boolean inIsBindable)
    {
        super(inTagName, inCategory, 1, inIsBindable);
        setValue(inValue);
    }


    /**
     * Sets the lower and upper bounds that this attribute can accept.  The
     * default is about [-2.1474836E9, 2.1474836E9].  The value must be between
     * these values (inclusive) to be considered valid.
     */
    public void setMinMax(float inMinValue, float inMaxValue)
    {
        myMinValue = inMinValue;
        myMaxValue = inMaxValue;

        // If the value parsed, then the myIsValid cached value may no longer be
        // correct.  Make sure it's accurate.
        if (myParseOK)
        {
            myIsValid = myMinValue <= myFloat && myFloat <= myMaxValue;
        }
    }


    /**
     * @return true if this item has a specified value; false otherwise.
     */
    public boolean valueIsSpecified()
    {
        return myFloatString!= null && myFloatString.length() > 0;
    }


    /**
     * @return the Float value of the attribute as a String.
     */
    public String getStringValue() 
    {
        return myFloatString;
    }


    /**
     * Sets the value.  Parses the string to set the numeric value.
     */
    public void setValue(String inValue)
    {
        myFloatString = inValue;
        myFloat = 0;

        // Null or empty input counts as valid and parsed, with myFloat left at 0.
        myIsValid = true;
        myParseOK = true;

        if (myFloatString != null && myFloatString.length() > 0)
        {
            try
            {
                // try to convert the string to a Float
                myFloat = Float.parseFloat(inValue);
                // A string such as "NaN" parses but fails both comparisons, so it is reported as
                // out of range rather than unparsable.
                myIsValid = myMinValue <= myFloat && myFloat <= myMaxValue;
            }
            catch (Exception ex)
            {
                // A failed parse clears both flags, so getReasonForInvalidity reports the raw
                // string instead of the bounds.
                myIsValid = false;
                myParseOK = false;
            }
        }
    }


    public String getReasonForInvalidity()
    {
        if (myIsValid) return null;
        
        // Reaching here with myParseOK true means the number parsed but fell outside [myMinValue,
        // myMaxValue].
        if (myParseOK)
        {
            return MessageFormat.format(AttributesMessages.getString("BoundedNumber.Between"), new Float(myMinValue), new Float(myMaxValue)); //$NON-NLS-1$
        }
        else 
        {
            return myFloatString + AttributesMessages.getString("FloatAttribute.Invalid"); //$NON-NLS-1$
        }
    }


    protected boolean valueFormatIsValid()
    {
        return myIsValid;
    }
}

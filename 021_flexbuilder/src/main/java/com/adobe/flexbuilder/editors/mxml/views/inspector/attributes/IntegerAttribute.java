package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import java.text.MessageFormat;

public class IntegerAttribute extends AttributeItem
{
    // The string this attribute was constructed with.
    protected String myIntegerString;

    // Whether myIntegerString was successfully converted to an int.
    protected boolean myParseOK;

    // Copy of myIntegerString converted to an int.  Invalid if myParseOK is false.
    protected int myInt;

    // The minimum and maximum legal values (inclusive).
    protected int myMinValue = Integer.MIN_VALUE;
    /**
     * Unlike FloatAttribute, these defaults are the exact int limits.
     */
    protected int myMaxValue = Integer.MAX_VALUE;

    // Whether myIntegerString parsed and myInt is in bounds [myMinValue, myMaxValue].
	protected boolean myIsValid;


    public IntegerAttribute(String inTagName, String inCategory,
        String inValue, boolean inIsBindable)
    {
        super(inTagName, inCategory, 1, inIsBindable);
        setValue(inValue);
    }


    /**
     * Sets the lower and upper bounds that this attribute can accept.  The
     * default is [-2147483648, 2147483647].  The value must be between
     * these values (inclusive) to be considered valid.
     */
    public void setMinMax(int inMinValue, int inMaxValue)
    {
        myMinValue = inMinValue;
        myMaxValue = inMaxValue;

        // If the value parsed, then the myIsValid cached value may no longer be
        // correct.  Make sure it's accurate.
        if (myParseOK)
        {
            myIsValid = myMinValue <= myInt && myInt <= myMaxValue;
        }
    }


    /* Overrides AttributeItem.valueIsSpecified() */
    public boolean valueIsSpecified()
    {
        return myIntegerString!= null && myIntegerString.length() > 0;
    }


    /**
     * @return the Integer value of the attribute as a String.
     */
    public String getStringValue() 
    {
        return myIntegerString;
    }


    /**
     * Sets the value.  Parses the string to set the numeric value.
     */
    public void setValue(String inValue)
    {
        myIntegerString = inValue;
        myInt = 0;

        // Null or empty input counts as valid and parsed, with myInt left at 0.
        myIsValid = true;
        myParseOK = true;

        if (myIntegerString != null && myIntegerString.length() > 0)
        {
            try
            {
                // try to convert the string to an integer
                myInt = Integer.parseInt(inValue);
                // Values beyond int range, such as "2147483648", throw in parseInt and are
                // reported as unparsable rather than out of bounds.
                myIsValid = myMinValue <= myInt && myInt <= myMaxValue;
            }
            catch (Exception ex)
            {
                // Clearing myParseOK makes getReasonForInvalidity show the raw string instead of
                // the bounds message.
                myIsValid = false;
                myParseOK = false;
            }
        }
    }


    /* Overrides AttributeItem.getReasonForInvalidity() */
    public String getReasonForInvalidity()
    {
        if (myIsValid) return null;
        
        if (myParseOK)
        {
            return MessageFormat.format(AttributesMessages.getString("BoundedNumber.Between"), new Integer(myMinValue), new Integer(myMaxValue)); //$NON-NLS-1$
        }
        else 
        {
            return myIntegerString + AttributesMessages.getString("IntegerAttribute.Invalid"); //$NON-NLS-1$
        }
    }


    protected boolean valueFormatIsValid()
    {
        return myIsValid;
    }
}

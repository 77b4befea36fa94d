/*
 * Number attribute that keeps the raw string, the parsed float and two flags. myParseOK records
 * whether parsing worked, and myIsValid whether the number also lies within the inclusive bounds.
 * setValue recomputes all of these from the string, while setMinMax rechecks the stored number, so
 * bounds can be applied after construction as AttributeFactory does for alpha values.
 * getReasonForInvalidity reads the flags to choose between a range message and a bad-format
 * message.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.model;

import java.text.MessageFormat;

public class FloatAttribute extends AttributeItem
{
    protected String  myFloatString; // raw value string
    protected float myFloat;           // valid only if myIsValid AND myParseOK
    protected boolean myIsValid;       // formatted correctly and in range
    protected boolean myParseOK;       // successfully converted string -> float
    protected float   myMinValue;      // inclusive
    protected float   myMaxValue;      // inclusive
    
    public FloatAttribute(String inTagName, String inCategory, String inFloatString, boolean inIsBindable)
    {
        super(inTagName, inCategory, AttributeFormat.Integer, inIsBindable);

        myMinValue = (float)Integer.MIN_VALUE; // Float.MIN_VALUE is the smallest positive float, not the most negative
        myMaxValue = (float)Integer.MAX_VALUE;

        setValue(inFloatString);
    }
    
    public void setMinMax(float inMinValue, float inMaxValue)
    {
    	myMinValue = inMinValue;
    	myMaxValue = inMaxValue;
        // A failed parse stays invalid whatever the bounds; with new bounds of 0 to 1, a stored
        // 1.5 becomes invalid here.
        if (myParseOK)
            myIsValid = ((myMinValue <= myFloat) && (myFloat <= myMaxValue));
    }

    public boolean valueIsSpecified()
    {
        if (myFloatString == null || myFloatString.length() <= 0 )
            return false;
        return true;
    }

    public String getStringValue()
    {
        return myFloatString;
    }

    public void setValue(String inValue)
    {
        myFloatString = inValue;
        myFloat = 0.0f;
        // A null or empty string skips parsing and counts as valid, with myFloat left at 0.
        myIsValid = true;  // until proven false
        myParseOK = true;
        if ((myFloatString != null) && (myFloatString.length() > 0))
	        try
	        {
	            myFloat = Float.parseFloat(inValue);
                myIsValid = ((myMinValue <= myFloat)&&(myFloat <= myMaxValue));
	        }
	        catch (Exception e)
	        {
	            myIsValid = false;
	            myParseOK = false;
 	        }
    }

    /**
     * Example: with bounds 0 to 1, "1.5" gives the range message filled with 0.0 and 1.0, while
     * "abc" gives "abc" followed by the invalid-format text.
     */
    public String getReasonForInvalidity()
    {
    	if (myIsValid)
    		return null;
    	else
    		return myParseOK?MessageFormat.format(AttributesMessages.getString("BoundedNumber.Between"), new Object[] { new Float( myMinValue ), new Float(myMaxValue) }) : myFloatString + AttributesMessages.getString("FloatAttribute.Invalid"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected boolean valueFormatIsValid()
    {
    	return myIsValid;
    }
}

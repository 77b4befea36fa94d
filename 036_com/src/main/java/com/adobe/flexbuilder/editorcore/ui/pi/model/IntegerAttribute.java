package com.adobe.flexbuilder.editorcore.ui.pi.model;

import java.text.MessageFormat;

/** 
 * When an attribute returns an integer value
 */
public class IntegerAttribute extends AttributeItem 
{

    /**
     * Raw text as last set. It is kept even when it does not parse, so it can be shown back and
     * quoted in the invalidity message.
     */
    protected String myIntegerString;
    /** Min / Max values for validation (defaults to Integer range) and valid input state */
    protected int myMinValue = Integer.MIN_VALUE;
    protected int myMaxValue = Integer.MAX_VALUE;
    /**
     * True when the text is null or empty, or when it parses and lies within
     * myMinValue..myMaxValue inclusive.
     */
    protected boolean myIsValid;
    /** Local stored integer */
    protected int myInt;
    /** Was the parsing ok.  Only guaranteed valid if myParseOK is true */
    protected boolean myParseOK;
    
    public IntegerAttribute(String inTagName, String inCategory, String inValue, boolean inIsBindable)
    {
    	super(inTagName, inCategory, 1, inIsBindable);
        // At this point validation uses the full int range. A later setMinMax re-checks the value.
        setValue(inValue);
    }
    
    /**
     * Set the min/max values for validation.  
     * @param inMinValue
     * @param inMaxValue
     */
    public void setMinMax(int inMinValue, int inMaxValue)
    {
        myMinValue = inMinValue;
        myMaxValue = inMaxValue;
        // Only parsed values are re-checked, so unparsable text stays invalid whatever the bounds.
        // Empty text leaves myInt at 0, so bounds of 1..10 mark an empty value invalid.
        if(myParseOK)
        {
            myIsValid = ( myMinValue <= myInt && myInt <= myMaxValue);
        }
    }
    
    /**
     * Determine if this attribute has a valid value.  This is not the same as
     * a valid string format.
     * 
     * @return boolean
     */
    public boolean valueIsSpecified()
    {
        if(myIntegerString!= null && myIntegerString.length() > 0)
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
		return myIntegerString;
	}
	
	/**
	 * Set the string value of the integer.  Validate the result and allow fetching
	 * results back out in the correct range.
	 * 
	 * @param inValue
	 */
	public void setValue(String inValue)
	{
        myIntegerString = inValue;
        // Reset first, so that null or empty input counts as valid with myInt 0.
        myInt = 0;
        myIsValid = true;
        myParseOK = true;
        if(myIntegerString!= null && myIntegerString.length() > 0)
        {
            try{
                 // Integer.parseInt rejects spaces, decimals and values outside int range, such as
                 // " 5", "2.5" or "2147483648". Any exception marks the text unparsable.
                 myInt = Integer.parseInt(inValue);
                 myIsValid = (myMinValue <= myInt && myInt <= myMaxValue);
                }catch(Exception inException)
                {
                    myIsValid = false;
                    myParseOK = false;
                }
        }
	}
	
    /** Fetch the reason why the integer attribute is not considered valid */
    public String getReasonForInvalidity() 
    { 
    	if (myIsValid) 
    		return null;
    	
    	// A parsed value out of range gives the bounds message, for example 15 with bounds 0..10.
    	// Unparsable text gives the raw text followed by the invalid suffix.
    	return myParseOK ? 
    			MessageFormat.format( AttributesMessages.getString( "BoundedNumber.Between" ), new Integer(myMinValue), new Integer(myMaxValue) ) : //$NON-NLS-1$ // //$NON-NLS-2$
    		   (myIntegerString + AttributesMessages.getString( "IntegerAttribute.Invalid" ));  //$NON-NLS-1$
    }
	
	/** 
	 * Is the integer format considered valid. Used internally, this call is less expensive than
	 * getReasonForInvalidity and should be used for internal checks.
	 * 
	 * @return boolean is the integer valid according to the min/max settings.
	 */
	@Override
	protected boolean valueFormatIsValid() 
	{ 
		return myIsValid; 
	}

}

package com.adobe.flexbuilder.editorcore.ui.pi.model;

public class EnumAttribute extends AttributeItem
{
    /**
     * Holds the index only when the value exactly matches one of the display strings.
     */
    private Integer     myIndex;        // position within myEnumerations, or null if not valid
    private String      myEnumString;   // raw value string - must match one of the enum strings
    private String[]    myEnumerations; // display Strings for the enum values, indexed by myIndex
    private String[]    myActualValues; // value Strings for the enum values, indexed by myIndex

    /**
     * @param inTagName
     * @param inCategory
     * @param inEnumString
     * @param inEnumerations
     */
    public EnumAttribute(String inTagName, String inCategory, String inEnumString, String[] inEnumerations, boolean inIsBindable)
    {
        this(inTagName, inCategory, inEnumString, inEnumerations, inIsBindable, null);
    }
    
    public EnumAttribute(String inTagName, String inCategory, String inEnumString, String[] inEnumerations, boolean inIsBindable,
    		             String[] inActualValues)
    {
        super(inTagName, inCategory, AttributeFormat.Enumeration, inIsBindable);
        myEnumerations = inEnumerations;
        if (myEnumerations == null)
            myEnumerations = new String[0];
        setValue(inEnumString);  // sets myEnumString
        // Only checked when assertions are on. A null inEnumerations with actual values would
        // throw here.
        assert inActualValues == null || inEnumerations.length == inActualValues.length;
        myActualValues = inActualValues;
    }

    public boolean valueIsSpecified()
    {
        if (myEnumString == null || myEnumString.length() <= 0 )
            return false;
        return true;
    }
    
    public String getStringValue()
    {
        return myEnumString;
    }

    /**
     * The match is exact and case-sensitive, against the display strings only, not the actual
     * values.
     */
    public void setValue(String inValue)
    {
        myEnumString = inValue;
        myIndex = null;
        int theFoundIndex = getIndexOfString(inValue);
        if (theFoundIndex >= 0)
            myIndex = new Integer(theFoundIndex);
    }

    public String getReasonForInvalidity()
    {
        if (valueFormatIsValid())
            return null;
        else
            return myEnumString + AttributesMessages.getString("EnumAttribute.Invalid"); //$NON-NLS-1$
    }

    protected boolean valueFormatIsValid()
    {
        // A value that is empty or null is valid, as "unspecified". A non-empty value has to match
        // one of the choices.
        if ( ((myIndex == null) && (myEnumString != null && myEnumString.length() != 0)) )
            return false;

        return true;
    }

    public Integer getEnumIndex()
    {
        return myIndex; // value is not changeable, so just return handle
    }

    /**
     * An out-of-range index gives "" instead of throwing.
     */
    public String getEnumString(int inIndex)
    {
        java.lang.String[] theEnums = getEnumerations();
        if ((inIndex >= 0) && (inIndex < theEnums.length))
        {
            return theEnums[inIndex]; // string value is not changeable, so just return handle
        }
        else
            return ""; //$NON-NLS-1$
    }
    
    public String[] getEnumerations()
    {
        return myEnumerations; // handle is not modifiable by the enumeration, so just return it
    }

    public String[] getActualValues()
    {
    	return myActualValues;
    }

    private int getIndexOfString(String inString)
    {
        int theIndex = -1;  // invalid value as default return if not found

        if ((inString != null) && (inString.length() > 0))
        {
            String[] theEnums = getEnumerations();
            for (int i = 0; i < theEnums.length; i++)
            {
                if (inString.equals(theEnums[i]))
                {
                    theIndex = i;
                    break;
                }
            }
        }

        return theIndex;
    }
}

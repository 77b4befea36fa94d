package com.adobe.flexbuilder.editorcore.ui.pi.model;

/**
 * Stores the handler text as it is; every value counts as valid.
 */
public class EventAttribute extends AttributeItem
{
	private String myEventType; // the event class of the event held in the attribute
       
    public EventAttribute(String inTagName, String inCategory, int inFormat, String inValue, boolean inIsBindable, String inEventType)
    {
        super(inTagName, inCategory, inFormat, inIsBindable);
        setValue(inValue);
        setEventType(inEventType);
    }

    public boolean valueIsSpecified()
    {
        if (myValue == null || myValue.length() <= 0 )
            return false;
        return true;
    }

    protected String myValue;

    public String getStringValue()
    {
        return myValue;
    }

    public void setValue(String inValue)
    {
    	myValue = inValue;
    }

    public String getReasonForInvalidity()
    {
    	return null; // no restrictions for string format value
    }

    protected boolean valueFormatIsValid()
    {
    	return true; // format not restricted by any means for a String attribute
    }   
    
    public String getEventType()
    {
    	return myEventType;
    }
    
    public void setEventType(String inEventType)
    {
    	myEventType = inEventType;
    }
}

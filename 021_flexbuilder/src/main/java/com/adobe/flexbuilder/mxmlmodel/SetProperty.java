/*
 * Models a state override that sets one property or event handler on a target item. The target
 * comes from the "target" attribute and the property name from "name". The value is held in
 * "handler" when the element's local name is SetEventHandler, and in "value" otherwise.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

class SetProperty extends ComponentInstance implements ISetProperty
{
    public SetProperty()
    {
    }
    
	public IItemRef getTarget()
    {
    	return targetRef;
    }
    
	public String getPropertyName()
	{
		return getPropertyStringValue( getPropertyAttributeName() );
	}
	
	public String getPropertyAttributeName()
	{
		return attrProperty;
	}
	
	public void setPropertyName( String name ) throws ModelEditException
	{
		setProperty( getPropertyAttributeName(), name );
	}
	
	/**
	 * Returns null when the value attribute has no property.
	 */
	public Object getPropertyValue()
	{
        IProperty property = getProperty( getValueAttributeName() );
        return property == null ? null : property.getValue();
	}
	
	public String getValueAttributeName()
	{
	    return getName().getName().equals( "SetEventHandler" )
	        ? attrHandler
	        : attrValue;
	}
	
	public void setPropertyValue( String value ) throws ModelEditException
	{
		setProperty( getValueAttributeName(), value );
	}
	
	public String getPropertyStringValue()
	{
	    return getPropertyStringValue( getValueAttributeName() );
	}
    
    /**
     * Creates a new item as the value under whichever value attribute applies.
     */
    public IMXMLItem createPropertyValue( XMLName name, int type ) throws ModelEditException
    {
        return newPropertyValue( getValueAttributeName(), name, type );
    }
	
	private ItemRef targetRef = new OverrideTargetRef( this, "target" );
	
	private static final String attrProperty = "name";
	private static final String attrValue = "value";
	private static final String attrHandler = "handler";
}

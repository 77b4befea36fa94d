package com.adobe.flexbuilder.monitors.network.store.events.impl;

import java.util.Date;

/**
 * Fault events never carry a time; the setter ignores its argument and the getter always returns
 * null.
 */
public class HTTPServiceFaultEvent extends FaultEvent
{
	private String error;
	/**
	 * This separate field holds the fault payload and is distinct from the inherited error string.
	 */
	private Object ErrorMessage;

	public HTTPServiceFaultEvent( String id )
	{
		super(id);		
	}

	public void setError(String error)
	{
		this.error = error;
	}

	public String getError()
	{		
		return error;
	}
	
	public void setErrorMessage( Object errorMessage )
	{
		this.ErrorMessage = errorMessage;
	}
	
	public Object getErrorMessage()
	{	
		return this.ErrorMessage;
	}

	public Date getTime()
	{
		//Implemented to satisfy contract w/ IHTTPService Event
		//Return null since no time required
		return null;
	}

	public void setTime(Date time)
	{
		//Implemented to satisfy contract w/ IHTTPService Event
	}

}

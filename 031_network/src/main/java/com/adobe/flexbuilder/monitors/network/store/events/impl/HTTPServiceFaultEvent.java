package com.adobe.flexbuilder.monitors.network.store.events.impl;

import java.util.Date;

/**
 * A FaultEvent class for HTTPService fault event.
 */
public class HTTPServiceFaultEvent extends FaultEvent 
{
	private String error;
	/**
	 * Decoded AMF fault object, kept apart from the error text in the error field.
	 */
	private Object ErrorMessage;
	
	/**
	 * Constructs an instance of HTTPServiceFaultEvent
	 * @param id  A ID of the event
	 */
	public HTTPServiceFaultEvent(String id) 
	{
		// The time passed to setTime is dropped, so getTime always returns null for this event.
		super(id);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent#setTime(java.util.Date)
	 */
	public void setTime(Date aTime)
	{
		
	}

	/**
	 * @param error sets a error message
	 */
	public void setError(String error)
	{
			// Overrides the base error handling; getError returns this value as stored, including
			// null.
			this.error = error;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent#getError()
	 */
	public String getError()
	{
		return this.error;
	}
	
	/**
	 * Sets the decoded AMF object in this fault event.
	 * 
	 * @param errorMessage A decoded AMF object
	 */
	public void setErrorMessage(Object errorMessage)
	{
		this.ErrorMessage = errorMessage;
	}
	
	/**
	 * Returns the decoded AMF object in this fault event.
	 * 
	 * @return A decoded AMF object
	 */
	public Object getErrorMessage()
	{
		return this.ErrorMessage;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent#getTime()
	 */
	public Date getTime()
	{
		// Always null because setTime stores nothing.
		return null;
	}

}

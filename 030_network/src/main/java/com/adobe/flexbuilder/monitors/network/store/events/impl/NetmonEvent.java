package com.adobe.flexbuilder.monitors.network.store.events.impl;

import com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent;

/**
 * A base class for network event implementations.
 * 
 *
 */
public abstract class NetmonEvent implements INetmonEvent {

	
	
	private String error;
	
	
	
	/**
	 * @see INetmonEvent#getError()
	 */
	public String getError() 
	{
		return error;
	}	
	
	

	/**
	 * @see INetmonEvent#setError(java.lang.String)
	 */
	public void setError(String message) 
	{
		error = message;
	}

	
	
	/**
	 * @see INetmonEvent#hasError()
	 */
	public boolean hasError() 
	{
		// A non-null message counts as an error, even an empty one.
		return error != null;
	}
	
}

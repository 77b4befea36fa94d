package com.adobe.flexbuilder.monitors.network.store.events.impl;

/**
 * HTTP response intercept event contains the information about the 
 * time when a http response is received. 
 */
public class HTTPResponseInterceptEvent extends HTTPInterceptEvent 
{
	/**
	 * Constructs an instance of a HTTPResponseInterceptEvent
	 * @param id  A ID of the event
	 */
	public HTTPResponseInterceptEvent(String id)
	{
		// Adds nothing beyond HTTPInterceptEvent; the type alone tells a response intercept apart
		// from a request one.
		super(id);
	}

}

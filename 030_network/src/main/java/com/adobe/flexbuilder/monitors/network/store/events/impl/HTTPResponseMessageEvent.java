/*
 * Holds the framework-side result of a message call: the result text, its destination, a timestamp
 * and the decoded result object. HTTPRecord reads these for the formatted body, the destination,
 * the response time and the elapsed time.
 */
package com.adobe.flexbuilder.monitors.network.store.events.impl;

import java.util.Date;

public class HTTPResponseMessageEvent extends HTTPMessageEvent
{
	private String result;
	private String destination;
	private Date time;
	/**
	 * Kept next to the result string so the decoded object and its text form can be read
	 * separately.
	 */
	private Object resultObject;
	
	public HTTPResponseMessageEvent( String id )
	{
		super( id );
	}
	
	/**
	 * @param result
	 */
	public void setResult( String result )
	{
		this.result = result;
	}
	
	
	
	/**
	 * @param destination
	 */
	public void setDestination( String destination )
	{
		this.destination = destination;
	}
	
	
	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}

	
	
	public void setTime( Date time )
	{
		this.time = time;
	}
	
	public Date getTime()
	{
		return this.time;
	}

	/**
	 * @return the destination
	 */
	public String getDestination() {
		return destination;
	}
	
	public void setResultObject( Object result )
	{
		this.resultObject = result;
	}
	
	public Object getResultObject() {
		return resultObject;
	}
}

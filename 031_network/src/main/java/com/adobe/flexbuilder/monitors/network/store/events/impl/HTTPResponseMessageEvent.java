package com.adobe.flexbuilder.monitors.network.store.events.impl;

import java.util.Date;

/**
 * Result event of an HTTP message; it keeps its own time, result text, destination and decoded
 * result object.
 */
public class HTTPResponseMessageEvent extends HTTPMessageEvent 
{
	/**
	 * Every field starts null and stays null until its setter runs.
	 */
	private String result;
	private String destination;
	private Date time;
	/**
	 * Held as a plain Object, so callers must cast to the decoded AMF type they expect.
	 */
	private Object resultObject;
	
	/**
	 * Constructs an instance of a HTTPResponseMessageEvent
	 * @param id  A ID of the event
	 */
	public HTTPResponseMessageEvent(String id) 
	{
		super(id);
	}
	
	/**
	 * @param result the result of the response
	 */
	public void setResult(String result)
	{
		this.result = result;
	}

    /**
     * @param destination the service destination of the response
     */
    public void setDestination(String destination)
    {
        this.destination = destination;
    }

	public String getResult()
	{
		return result;
	}

    /**
     * Sets the time when associated event occurred.
     * 
     * @param aTime the time the event occurred
     */
    public void setTime(Date aTime)
    {
        // Stored here, not in NetmonEvent, so getTime returns exactly the last value set on this
        // instance.
        this.time = aTime;
    }

    /** 
	 * @see com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent#getTime()
	 */
    public Date getTime()
    {
        return this.time;
    }
    
    /**
     * @return the service destination of the response
     */
    public String getDestination()
    {
        return destination;
    }

	/**
	 * Sets the decoded AMF object in this response event.
	 * 
	 * @param resultObject A decoded AMF object
	 */
	public void setResultObject(Object resultObject)
	{
		this.resultObject = resultObject;
	}
	
	/**
	 * Returns the decoded AMF object in this response event.
	 * 
	 * @return A decoded AMF object
	 */
	public Object getResultObject()
	{
		return this.resultObject;
	}

}

package com.adobe.flexbuilder.monitors.network.store.events.impl;

import com.adobe.flexbuilder.monitors.network.store.events.IHTTPInterceptEvent;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.monitors.network.store.records.impl.HTTPRecord;

import java.util.Date;
import java.util.Map;

/**
 * Shared base for request and response intercepts; every intercept with the same ID maps to a new
 * HTTPRecord with that ID.
 */
abstract class HTTPInterceptEvent extends NetmonEvent
                                  implements IHTTPInterceptEvent
{
    private String id;
    /**
     * Starts empty rather than null so callers can read raw headers before any are set.
     */
    private String rawHeaders = "";
    /**
     * Stays null until setHeaders is called, so getHeaders can return null.
     */
    private Map<String,String> headers;
    /**
     * Starts as an empty array so appendData and callers reading its length never meet null.
     */
    private byte data[] = new byte[0];
    private Object body;
    private Date time;
    
    public HTTPInterceptEvent(String id)
	{
		this.id = id;
	}

    /* (non-Javadoc)
     * @see INetmonEvent#createContainingRecord()
     */
	public INetmonRecord createContainingRecord() 
	{
		// Each call builds a fresh record; the event is not added to it here.
		return new HTTPRecord(getID());
	}
	
	/**
     * Returns an id which indicates the source of the event. 
     * Source can be a datagram, group of frames etc.
     * 
     * @return the id of the event
     */
    public String getID()
    {
        return id;
    }

    /* (non-Javadoc)
	 * @see com.adobe.flexbuilder.monitors.network.store.events.IHTTPInterceptEvent#setID(java.lang.String)
	 */
	public void setID(String id)
	{
		// Replaces the id given to the constructor, so later createContainingRecord calls use the
		// new one.
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.monitors.network.store.events.IHTTPInterceptEvent#setRawHeaders(java.lang.String)
	 */
	public void setRawHeaders(String headers)
	{
		this.rawHeaders = headers;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.monitors.network.store.events.IHTTPInterceptEvent#getRawHeaders()
	 */
	public String getRawHeaders()
	{
		return rawHeaders;
	}

	/**
	 * @param headers the header data as a Map
	 */
	public void setHeaders(Map<String, String> headers)
	{
		this.headers = headers;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.monitors.network.store.events.IHTTPInterceptEvent#getHeaders()
	 */
	public Map<String, String> getHeaders()
	{
		return this.headers;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.monitors.network.store.events.IHTTPInterceptEvent#appendData(byte[], int)
	 */
	public void appendData(byte[] bytes, int length)
	{
		// Each append allocates a new array of old length plus length and copies both parts, so
		// cost grows with total data seen; e.g. 10 bytes then 5 gives a 15-byte array.
		byte[] oldData = data;
		data = new byte[oldData.length + length];
		System.arraycopy(oldData, 0, data, 0, oldData.length);
		// Only the first length bytes of the input are taken; a length above bytes.length or below
		// zero makes arraycopy throw.
		System.arraycopy(bytes, 0, data, oldData.length, length);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.monitors.network.store.events.IHTTPInterceptEvent#getData()
	 */
	public byte[] getData()
	{
		// The internal array itself is returned, so writes into it change this event's data.
		return data;
	}
	
	/**
	 * Clear the cache of the data
	 */
	public void clearData()
	{
		// Resets to an empty array, not null, keeping the non-null rule for getData.
		this.data = new byte[0];
	}

	public void setTime(Date time)
	{
		this.time = time;
	}

	public Date getTime()
	{
		return time;
	}

	/**
	 * Sets the body of this intercept.
	 * @param body the body object
	 */
	public void setBody(Object body)
	{
		this.body = body;
	}

	/**
	 * Returns the body of this intercept.
	 * @return the body object
	 */
	public Object getBody()
	{
		return this.body;
	}


}

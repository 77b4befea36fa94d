/*
 * Holds what was captured for one intercepted HTTP message: an id, the header text as received, a
 * parsed header map, the body bytes gathered so far, a decoded body object and a timestamp. The
 * body grows through repeated appendData calls until clearData resets it. createContainingRecord
 * builds an HTTPRecord under the same id, so later events with that id can be grouped into it.
 */
package com.adobe.flexbuilder.monitors.network.store.events.impl;

import com.adobe.flexbuilder.monitors.network.store.events.IHTTPInterceptEvent;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.monitors.network.store.records.impl.HTTPRecord;

import java.util.Date;
import java.util.Map;

abstract class HTTPInterceptEvent extends NetmonEvent implements IHTTPInterceptEvent
{
	
	private String id;
	/**
	 * Starts as an empty string rather than null, so its length can be read before any headers are
	 * set.
	 */
	private String rawHeaders = "";
	private Map<String, String> headers;
	/**
	 * Starts as an empty array and is replaced, never resized in place, on each append or clear.
	 */
	private byte[] data = new byte[0];
	private Object body;
	private Date time;
	
	
	public HTTPInterceptEvent( String id )
	{
		this.id = id;
	}
	
	public INetmonRecord createContainingRecord()
	{
		return new HTTPRecord( getID() );
	}

	public String getID()
	{
		return this.id;
	}
	
	public void setID( String id )
	{
		this.id = id;
	}
	
	public void setRawHeaders( String rawHeaders )
	{
		this.rawHeaders = rawHeaders;
	}

	public String getRawHeaders()
	{
		
		return this.rawHeaders;
	}

	public void setHeaders( Map<String, String> headers)
	{
		this.headers = headers;		
	}

	public Map<String, String> getHeaders()
	{
		return this.headers;
	}

	/**
	 * Builds a new array and copies the old bytes followed by the first length bytes of data. For
	 * example, 3 stored bytes plus a 10-byte buffer with length 4 gives 7 bytes. length must be
	 * between 0 and data.length, or System.arraycopy throws IndexOutOfBoundsException after the
	 * field has already been replaced.
	 */
	public void appendData( byte[] data, int length )
	{
		byte[] oldData = this.data;
		this.data = new byte[ oldData.length + length ];
		System.arraycopy( oldData, 0, this.data, 0, oldData.length );
		System.arraycopy( data, 0, this.data, oldData.length, length );		
	}
	
	public byte[] getData()
	{
		// Returns the field's own array, not a copy.
		return this.data;
	}
	
	public void clearData()
	{
		this.data = new byte[0];
	}
	
	public void setTime( Date time )
	{
		this.time = time;		
	}
	
	public Date getTime()
	{		
		return this.time;
	}
	
	public void setBody( Object body)
	{
		this.body = body;
	}
	
	public Object getBody()
	{
		return this.body;
	}

}

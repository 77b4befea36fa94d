package com.adobe.flexbuilder.monitors.network.store.events.impl;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.monitors.network.store.records.impl.HTTPRecord;

/**
 * A base class for message event SOAP and AMF events.
 * 
 *
 */
public abstract class HTTPMessageEvent extends NetmonEvent {

	/**
	 * This id must match the containing record's id, which HTTPRecord.addEvent asserts.
	 */
	private String id;
	
	
	
	/**
	 * Create a NetmonRecord containing events of this type.
	 * @return INetmonRecord
	 */
	public INetmonRecord createContainingRecord() {
		
		// Request and response events with the same id share one HTTPRecord.
		return new HTTPRecord(getID());
	}
	
	
	/**
	 * Protected constructor.
	 * @param id
	 */
	protected HTTPMessageEvent(String id)
	{
		this.id = id;		
	}
	
	
	/**
	 * @see INetmonEvent#getID()
	 */
	public String getID() 
	{
		return id;
	}		
	
}

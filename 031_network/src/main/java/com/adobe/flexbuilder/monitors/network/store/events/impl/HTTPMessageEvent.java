package com.adobe.flexbuilder.monitors.network.store.events.impl;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.monitors.network.store.records.impl.HTTPRecord;

/**
 * A HTTPMessageEvent class is a base class that can be extended by Events
 * such as HTTPResultEvent or HTTPFaultEvent. It implements features which
 * are common to the Event types listed above. 
 * 
 */
public abstract class HTTPMessageEvent extends NetmonEvent  
{
	/**
	 * Set once in the constructor; this class has no setter for it.
	 */
	private String id;
    
	/**
	 * This implementation considers the existence of a HTTPMessageEvent
	 * to mean the existence of a new HTTPRecord
	 * 
	 */
	public INetmonRecord createContainingRecord()
	{
		// A new HTTPRecord is built on every call, keyed by this event's ID.
		return new HTTPRecord(getID());
	}
	
	/**
	 * Constructs a <code>HTTPMessageEvent</code> instance.
	 * 
	 * @param id A ID of the event
	 */
	protected HTTPMessageEvent(String id)
	{
		this.id = id;	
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
}

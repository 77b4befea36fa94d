package com.adobe.flexbuilder.monitors.network.store.events.impl;

/**
 * A HTTP fault event class for HTTP fault event.
 */
public abstract class FaultEvent extends HTTPMessageEvent 
{
	/**
	 * Constructs a <code>FaultEvent</code> instance.
	 * 
	 * @param id A ID of the event
	 */
	protected FaultEvent(String id)
	{
		// The id is kept by HTTPMessageEvent, which also makes the containing HTTPRecord from it.
		super(id);
	}	
}

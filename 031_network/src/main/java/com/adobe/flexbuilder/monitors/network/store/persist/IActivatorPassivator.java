package com.adobe.flexbuilder.monitors.network.store.persist;

import com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent;

/**
 * Defines the methods needed to by objects that implement this to activate/ passivate objects
 * 
 *
 */
public interface IActivatorPassivator 
{
	/**
	 * Returns a list of INetmonEvent objects for the given record id
	 * @param recordID the id of the record
	 * @return Returns a list of INetmonEvent objects
	 */
	public INetmonEvent[] activate(String recordID);
	/**
	 * Cleans up the activator passivator (e.g. persista aggregated Events...)
	 */
	public void passivate();
}

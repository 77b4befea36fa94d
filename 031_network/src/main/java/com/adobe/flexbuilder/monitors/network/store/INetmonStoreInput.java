/*
 * Write side of the event store: feed in captured events, or wipe everything.
 */
package com.adobe.flexbuilder.monitors.network.store;

import com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent;

public interface INetmonStoreInput
{
	public void addEvent(INetmonEvent event);
	
	public void clear();
}

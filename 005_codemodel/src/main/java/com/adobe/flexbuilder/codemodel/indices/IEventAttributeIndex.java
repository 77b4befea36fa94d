package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IEventDefinition;

/**
 * Index of event names and the event definitions they come from.
 */
public interface IEventAttributeIndex extends IIndex {
	static final String ID = "eventAttributes"; //$NON-NLS-1$
	
	/**
	 * Determines if the specified event is contained in the index.
	 * 
	 * @param eventName The event to look for.
	 * @return true if the specified name is an event.
	 */
	boolean hasEventName(String eventName);
	
	/**
	 * Gets the list of all event names.
	 */
	String[] getEventNames();
	
	/**
	 * Gets handles to all known event definitions so that other places may be notified
	 * if any of their properties change.
	 * 
	 * @return An array of all known events.
	 */
	public IEventDefinition[] getAllEvents();

}

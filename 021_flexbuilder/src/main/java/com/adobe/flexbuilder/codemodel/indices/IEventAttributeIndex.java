package com.adobe.flexbuilder.codemodel.indices;

public interface IEventAttributeIndex extends IIndex
{
	/**
	 * Registration key for the event attribute index; event names come back sorted, so callers can
	 * binary search them.
	 */
	public static final String ID="eventAttributes";
	
	/**
	 * This gets the list of all event names
	 * Returned values are ordered alphabetically
	 * @return
	 */
	public String[] getEventNames();
	
	/**
	 * Check if the index has an event of this name
	 * @param name
	 * @return
	 */
	public boolean hasEventName(String name);
}

package com.adobe.flexbuilder.project;

/**
 * An IPreferenceItemDelta identifies a change to an IPreferenceItem. Every delta
 * represents a change of one type, and in general there is one delta for every item
 * that has undergone a change.
 */
public interface IPreferenceItemDelta
{
	/**
	 * @return The change type
	 */
	PreferenceItemChangeType getChangeType();
	
	/**
	 * Returns the state of the item before the change. This method cannot return <code>null</code>
	 * unless the change type is ADDED.
	 */
	IPreferenceItem getItemBeforeChange();
	
	/**
	 * Returns the state of the item after the change. This method cannot return <code>null</code>
	 * unless the change type is REMOVED.
	 */
	IPreferenceItem getItemAfterChange();
}

package com.adobe.flexbuilder.project;

/**
 * Subclasses of IPreferenceItem are immutable but create a mutable working copy of
 * themselves.
 */
public interface IPreferenceItemWorkingCopy extends IPreferenceItem
{
	/**
	 * Renames only the working copy, and the change shows in the list once it is committed.
	 */
	void setName(String name);
	
	/**
	 * Applies this working copy's changes back to the item it was created from.
	 */
	void commit();
}

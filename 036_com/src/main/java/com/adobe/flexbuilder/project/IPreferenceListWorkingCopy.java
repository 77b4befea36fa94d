package com.adobe.flexbuilder.project;

/**
 * A mutable working copy of an {@link IPreferenceList}. Changes are applied
 * by calling {@link #commit()}.
 */
public interface IPreferenceListWorkingCopy extends IPreferenceList
{
	/**
	 * Applies the pending edits to the list and notifies its change listeners.
	 */
	void commit();

	/** 
	 * @return Whether this working copy has ever changed
	 */
	boolean isDirty();
	
	/** Adds an item to the list and assigns a default name */
	IPreferenceItemWorkingCopy addItem();
	/**
	 * Items are named by their current, possibly renamed, name.
	 */
	void removeItem(String name);
	
	/**
	 * Creates a working copy for the item with the given name.
	 * 
	 * @param name The name of the item. Cannot be <code>null</code>
	 * @return An IPreferenceItemWorkingCopy to be used for working copy. This method can 
	 * return <code>null</code> if no item with this name exists.
	 */
	IPreferenceItemWorkingCopy modifyItem(String name);

	/**
	 * Maps between current and committed names when items have been renamed in the copy.
	 */
	String committedNameFromCurrentName(String currentName);
	String currentNameFromCommittedName(String committedName);
	
	/**
	 * Replaces this copy's contents with those of the given list.
	 */
	void copyFrom(IPreferenceList another);
}

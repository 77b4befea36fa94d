package com.adobe.flexide.mxml.core.ui.preferences;

/**
 * Implement this interface to listen to changes of a property list.
 */
public interface IPropertyListChangeListerner {
	void addProperty(String name);
	/**
	 * Carries the old name plus the new position, so listeners can find the entry by name before
	 * moving it.
	 */
	void updateProperty(String previousName, int newIndex);
	void removeProperty(String name);
}

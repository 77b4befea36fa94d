package com.adobe.flexbuilder.project;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;
import org.w3c.dom.Node;

/**
 * A named list of preference items that can be stored in a preference store or in XML.
 */
public abstract interface IPreferenceList
{
	/**
	 * Returns the current items, in the list's own order.
	 */
	IPreferenceItem[] getItems();
	
	/** Returns the item with the given name, or <code>null</code> */
	IPreferenceItem getItem(String name);
	
	/**
	 * Changes made to the returned copy are applied only when it is committed.
	 */
	IPreferenceListWorkingCopy getWorkingCopy();
	
	/**
	 * Listeners are told about committed changes through an IPreferenceListDelta.
	 */
	void addPreferenceListChangeListener(IPreferenceListChangeListener listener);
	void removePreferenceListChangeListener(IPreferenceListChangeListener listener);
	
    /**
     * Loads up the list with configured settings from the Preference store.
     *
     * @param prefStore The preferences to load from
     * @throws CoreException
     */
    void loadFromPreferenceStore(Preferences prefStore) throws CoreException;

    /**
     * Save the list to the preference store.
     *
     * @param prefStore Where to save
     * @param forceSave Whether the current preference node should be forcibly saved as-is.
     */
    void saveToPrefStore(Preferences prefStore, boolean forceSave) throws CoreException;
    
    /**
     * Loads up the list with configured settings from an XML node.
     *
     * @param node The node to load from
     * @throws CoreException
     */
    void loadFromXml(Node node) throws CoreException;
    
    /**
     * Save the list to an XML node.
     *
     * @param node A node to save into (i.e. element, document, etc.)
     */
    void saveToXml(Node node) throws CoreException;
		
	/**
	 * @return the preference store key under which this list is stored
	 */
	String getPreferenceKey();
}

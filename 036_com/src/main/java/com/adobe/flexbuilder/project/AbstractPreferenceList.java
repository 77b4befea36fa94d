package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.XMLUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;
import org.w3c.dom.Document;

/**
 * Provides basic capabilities for storing and manipulating a list of
 * {@link IPreferenceItem}. {@link #loadFromPreferenceStore} and {@link #saveToPrefStore}
 * save/restore the state of the list as an XML string preference in a {@link Preferences}.
 * 
 * Notifies {@link IPreferenceListChangeListener} about changes to the list.
 *
 */
public abstract class AbstractPreferenceList implements IPreferenceList, Preferences.IPropertyChangeListener
{
	/**
	 * Stores {@link IPreferenceItem}.
	 */
	protected Map<String, IPreferenceItem> fItems = new HashMap<String, IPreferenceItem>();
	
	/**
	 * Stores listeners that are notified about changes to the list.
	 */
	protected Set<IPreferenceListChangeListener> fListeners = new HashSet<IPreferenceListChangeListener>();
	
	/**
	 * This is set while this list writes its own preference, so that propertyChange ignores the
	 * echo and does not reload the list from what it just saved.
	 */
	protected boolean fIsOurChange;
	protected Preferences fPrefStore;
	
	/**
	 * Implementation to add a listener to the list.
	 * 
	 * @param listener listener to add to the list
	 */
	public void addPreferenceListChangeListener(IPreferenceListChangeListener listener)
	{
		fListeners.add(listener);
	}

	/**
	 * Implementation to remove a listener from the list.
	 * 
	 * @param listener listener to remove from the list
	 */
	public void removePreferenceListChangeListener(IPreferenceListChangeListener listener)
	{
		fListeners.remove(listener);
	}

	/**
	 * re-load the state of the list if the {@link Preferences}'s content changes.
	 * 
	 * @param event
	 */
	public void propertyChange(Preferences.PropertyChangeEvent event)
	{
		// Preferences notify listeners synchronously inside setValue and setDefault, which is why
		// a flag set around the write is enough.
		if (fIsOurChange)
			return;	// these events are issued by ourselves, we don't want to respond to them
		
		try
		{
			// The store is shared, so changes to other keys are ignored.
			if (event.getProperty().equals(getPreferenceKey()))
			{
				String str = fPrefStore.getString(getPreferenceKey());
				Document docToWrite = XMLUtil.toDocument(str);
				loadFromXml(docToWrite);
			}
		}
		catch (CoreException ce)
		{
			FlexProjectCore.log("Error reading from preferences!", ce);
		}
	}
	
	/**
	 * Implementation which uses {@link AbstractPreferenceList#saveToXml} for this purpose.
	 */
	public void saveToPrefStore(Preferences prefStore, boolean isDefaultStore) throws CoreException
	{
		Document docToWrite = XMLUtil.newDocument();
		saveToXml(docToWrite);
		String str = XMLUtil.toString(docToWrite);

		// If setValue throws, the flag stays true and later external changes would be ignored.
		fIsOurChange = true;
		if (isDefaultStore)
			prefStore.setDefault(getPreferenceKey(), str);
		else
			prefStore.setValue(getPreferenceKey(), str);
		fIsOurChange = false;
	}
	
	/**
	 * Implementation which uses {@link AbstractPreferenceList#loadFromXml} for this purpose.
	 */
	public void loadFromPreferenceStore(Preferences prefStore) throws CoreException
	{
		// The listener is moved from the old store to the new one, so only one store drives
		// reloads.
		if (fPrefStore != null)
			fPrefStore.removePropertyChangeListener(this);
		
		fPrefStore = prefStore;
		
		if (fPrefStore != null)
			fPrefStore.addPropertyChangeListener(this);
		
		// A null store would throw here even though the lines above allow null.
		String str = fPrefStore.getString(getPreferenceKey());
		Document docToWrite = XMLUtil.toDocument(str);
		loadFromXml(docToWrite);
	}

}

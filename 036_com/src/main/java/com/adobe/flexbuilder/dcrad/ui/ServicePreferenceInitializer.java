package com.adobe.flexbuilder.dcrad.ui;

import com.adobe.flexbuilder.dcrad.DCRADPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class initializes the default values of all the preference variables used by DCRAD.
 * 
 */
public class ServicePreferenceInitializer extends AbstractPreferenceInitializer
{
	/**
	 * This method sets default values for all preference variables used by DCRAD.
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences()
	{
		// get the default preference store to store preferences.
		IPreferenceStore store = DCRADPlugin.getDefault().getPreferenceStore();

		// Defaults only; values the user has stored override these keys.
		store.setDefault("enableServiceManager", false);
		// The key is spelled as it stands; readers must use the same string.
		store.setDefault("uiAuthroingCategory", "Default");
	}
}

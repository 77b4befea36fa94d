/*
 * Supplies the network monitor's default preference values by handing the plugin's preference
 * store to NetworkMonitorPreference.initializeDefaultPreferences.
 */
package com.adobe.flexbuilder.monitors.network.preferences;

import com.adobe.flexbuilder.monitors.network.NetworkMonitorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer
{

    public PreferenceInitializer()
    {
    }

    /**
     * Defaults only fill in where the user has stored no value of their own.
     */
    public void initializeDefaultPreferences()
    {
        // get the preference store
        IPreferenceStore store = NetworkMonitorPlugin.getDefault().getPreferenceStore();
        // setup the default values
        NetworkMonitorPreference.initializeDefaultPreferences(store);
    }

}

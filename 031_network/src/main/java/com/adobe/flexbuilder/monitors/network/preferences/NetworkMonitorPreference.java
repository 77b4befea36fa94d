package com.adobe.flexbuilder.monitors.network.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This typesafe enum class contains all constants identifying Network Monitor
 * preferences and for initializing the default values.
 */
public class NetworkMonitorPreference
{
	public static final NetworkMonitorPreference EVENT_PORT = new NetworkMonitorPreference("EVENT_PORT"); //$NON-NLS-1$
	public static final NetworkMonitorPreference HTTP_PORT = new NetworkMonitorPreference("HTTP_PORT"); //$NON-NLS-1$
	public static final NetworkMonitorPreference CLEAR_ON_START = new NetworkMonitorPreference("CLEAR_ON_START"); //$NON-NLS-1$	
	public static final NetworkMonitorPreference SUSPEND_ON_START = new NetworkMonitorPreference("SUSPEND_ON_START"); //$NON-NLS-1$
	public static final NetworkMonitorPreference IGNORE_SSL_WARNINGS = new NetworkMonitorPreference("IGNORE_SSL_WARNINGS"); //$NON-NLS-1$
	
	/**
	 * The stored key is spelled "PREF_DIALOGUE_..." while the constant says DIALOG; the key string
	 * is what lands in the preference store, so renaming it would orphan saved values.
	 */
	public static final NetworkMonitorPreference PREF_DIALOG_SSL_NO_SHOW = new NetworkMonitorPreference("PREF_DIALOGUE_SSL_NO_SHOW"); //$NON-NLS-1$
	public static final NetworkMonitorPreference PREF_DIALOG_NOSSL_NO_SHOW = new NetworkMonitorPreference("PREF_DIALOGUE_NOSSL_NO_SHOW"); //$NON-NLS-1$
	
	String name;

	/**
	 * Initialize the default values for the Network Monitor.
	 * 
	 * @param store
	 */
	public static void initializeDefaultPreferences(IPreferenceStore store)
	{
		// Ports are stored as strings, not ints, so readers must parse them; these match the fixed
		// port text shown on the preference page.
		store.setDefault(EVENT_PORT.getName(), "27813"); //$NON-NLS-1$
		store.setDefault(HTTP_PORT.getName(), "37813"); //$NON-NLS-1$
		store.setDefault(CLEAR_ON_START.getName(), true);
		store.setDefault(SUSPEND_ON_START.getName(), false);
		store.setDefault(IGNORE_SSL_WARNINGS.getName(), false);
		// Both dialog flags default to true.
		store.setDefault(PREF_DIALOG_SSL_NO_SHOW.getName(), true);
		store.setDefault(PREF_DIALOG_NOSSL_NO_SHOW.getName(), true);
	}

	/**
	 * Constructs a Network Monitor preference.
	 * 
	 * @param name The name of the preference.
	 */
	private NetworkMonitorPreference(String name)
	{
		// Identity is by instance; only the constants above exist because the constructor is
		// private.
		this.name = name;
	}

	/**
	 * Return the name of the preference.
	 * 
	 * @return preference name
	 */
	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}

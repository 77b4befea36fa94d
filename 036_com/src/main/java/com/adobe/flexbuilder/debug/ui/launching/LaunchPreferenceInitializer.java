/*
 * Registers true as the default for the terminate-existing-launch warning, so the warning keeps
 * appearing until the user opts out and false is stored.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class LaunchPreferenceInitializer extends AbstractPreferenceInitializer
{
	public void initializeDefaultPreferences()
	{
	    IPreferenceStore store = FlexDebugUIPlugin.getDefault().getPreferenceStore();

	    store.setDefault(LaunchingWillTerminateExistingLaunchHandler.WARN_LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH_PREFERENCE_KEY, true);
	}
}

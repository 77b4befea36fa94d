/*
 * Reads two variable-display flags for the debug UI from the UI plugin's preference store. Each
 * call looks the value up fresh, so a change is seen on the next call without caching.
 */
package com.adobe.flexbuilder.debug.ui.preferences;

import com.adobe.flexbuilder.debug.preferences.IFlexDebugUIPreferences;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class FlexDebugUIPreferences implements IFlexDebugUIPreferences
{
	/**
	 * Fetched on every call rather than cached, so the store belongs to the plugin instance alive
	 * at that time.
	 */
	private IPreferenceStore getPrefStore()
	{
		return FlexDebugUIPlugin.getDefault().getPreferenceStore();
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.debug.preferences.IFlexDebugUIPreferences#isDisplayHex()
	 */
	public boolean isDisplayHex()
	{
		// getBoolean returns false when the key is unset and has no default, so hex display is
		// then off.
		IPreferenceStore prefStore = getPrefStore();
		return prefStore.getBoolean("com.adobe.flexbuilder.debug.ui.variableFiltering.displayHex"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.debug.preferences.IFlexDebugUIPreferences#isDisplayQualifiedTypeNames()
	 */
    public boolean isDisplayQualifiedTypeNames()
    {
    	IPreferenceStore prefStore = getPrefStore();
    	return prefStore.getBoolean("com.adobe.flexbuilder.debug.ui.variableFiltering.showQualifiedNames"); //$NON-NLS-1$
    }
}

package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default FlexProjectCore preference values.
 *
 */
public class FlexSDKPreferenceInitializer extends AbstractPreferenceInitializer 
{
	
	/**
	 * The constructor.
	 *
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
	 */
	public FlexSDKPreferenceInitializer()
	{}
	
	/**
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	@Override
	public void initializeDefaultPreferences() 
	{
		Preferences store;
		try {
			store = FlexProjectCore.getDefault().getPluginPreferences();
			// Writes the installed SDK list into the plugin store; a CoreException is logged and
			// leaves the prompt default below unset.
			IFlexSDKPreferences prefs = FlexBuilderInstallation.getInstalledFlexSDKPreferences();
			prefs.saveToPrefStore( store, true );
			// set the default preference to be "Prompt for SDK to use"
			store.setDefault( "com.adobe.flexbuilder.project.sdkToUseWhenImporting", "_PROMPT" );
		} catch (CoreException e) {
			FlexProjectCore.log( "Error while initializing list of Flex SDKs", e );
		}
	}
}

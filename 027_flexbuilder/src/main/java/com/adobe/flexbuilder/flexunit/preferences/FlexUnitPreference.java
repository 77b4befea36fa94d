package com.adobe.flexbuilder.flexunit.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

//Preferences related to FlexUnit
public class FlexUnitPreference 
{
	/*
	 * Launch mode for a FlexUnit module application
	 */
	public static final FlexUnitPreference LAUNCH_MODE = new FlexUnitPreference("LAUNCH_MODE"); //$NON-NLS-1$
 
	/*
	 * Custom application for use by FlexUnit module to launch tests contained in it
	 */
	public static final FlexUnitPreference CUSTOM_APPLICATION_NAME = new FlexUnitPreference("CUSTOM_APPLICATION_NAME"); //$NON-NLS-1$

	/*
	 * Port the results listener takes the test runner's reports on
	 */
	public static final FlexUnitPreference PORT_NUMBER = new FlexUnitPreference("PORT_NUMBER"); //$NON-NLS-1$

	/**
	 * The port the results listener uses unless the preference says otherwise.
	 */
	public static final int DEFAULT_PORT_NUMBER = 8765;
	
	/**
	 * Boolean preference indicating that a non-default framework location is set.
	 */
	public static final String CUSTOM_FRAMEWORK_PATH_SPECIFIED = "isCustomFrameworkPathSpecified";
	
	/**
	 * This preference contains the framework source location if {@link #CUSTOM_FRAMEWORK_PATH_SPECIFIED} is <code>true</code>.
	 */
	public static final String CUSTOM_FRAMEWORK_PATH = "customFrameworkPath";

	
	/**
	 * Registers defaults: the launch mode defaults to "debug" and no custom framework path is
	 * used. The preference page also calls this when restoring defaults.
	 */
	public static void initializeDefaultPreferences(IPreferenceStore preferenceStore)
	{
		//Default mode is debug for FlexUnit module launch run 
		preferenceStore.setDefault(LAUNCH_MODE.getName(), "debug"); //$NON-NLS-1$

		preferenceStore.setDefault(PORT_NUMBER.getName(), DEFAULT_PORT_NUMBER);
		
		// Set default framework preference.
		preferenceStore.setDefault(CUSTOM_FRAMEWORK_PATH_SPECIFIED,false);
	}
	
	/**
	 * Called when OK button of the Preferences page is pressed.
	 * <br>Set preferences for custom framework location.
	 */	
	public static void setCustomFrameworkPreference(IPreferenceStore preferenceStore,
									boolean isCustomFrameworkSpecified, 
									String flexSdkPath){
		// The path is stored only when the custom location is enabled. Turning the option off
		// keeps the old path, so the page can show it again if the option is re-enabled.
		preferenceStore.setValue(CUSTOM_FRAMEWORK_PATH_SPECIFIED, isCustomFrameworkSpecified);
		if(isCustomFrameworkSpecified){
			preferenceStore.setValue(CUSTOM_FRAMEWORK_PATH, flexSdkPath);
		}
	}
	
	
	//
	//Internal
	//
	
	private FlexUnitPreference(String preferenceName)
	{
		name = preferenceName;
	}
	
	/**
	 * The key string handed to IPreferenceStore. It is fixed by the constructor, and the
	 * constructor is private, so only the constants above exist.
	 */
	private String name = null;
	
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

/*
 * Registers defaults, all taken from IProjectPreferenceConstants, in the FlexProjectCore plugin
 * store for the editor layout, upgrade-warning, UI authoring and service-manager preferences. It
 * also makes sure the store holds a workspace UUID.
 */
package com.adobe.flexbuilder.project.preferences;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.UUID;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default FlexProjectCore preference values.
 *
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer 
{
	
	/**
	 * The constructor.
	 *
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
	 */
	public PreferenceInitializer()
	{}
	
	/**
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	@Override
	public void initializeDefaultPreferences() 
	{
		Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
		// setDefault only supplies the value used when nothing explicit is stored, so a value
		// already set for one of these keys keeps its precedence.
		store.setDefault(IProjectPreferenceConstants.EDITOR_INDENT_SIZE, IProjectPreferenceConstants.DEFAULT_INDENT_SIZE);
		store.setDefault(IProjectPreferenceConstants.EDITOR_INDENT_TYPE, IProjectPreferenceConstants.DEFAULT_INDENT_TYPE);
		store.setDefault(IProjectPreferenceConstants.EDITOR_TAB_SIZE, IProjectPreferenceConstants.DEFAULT_TAB_SIZE);
		store.setDefault(IProjectPreferenceConstants.EDITOR_MAX_LINE_WIDTH, IProjectPreferenceConstants.DEFAULT_MAX_LINE_WIDTH);
		
		store.setDefault(IProjectPreferenceConstants.WARN_BEFORE_UPGRADING_PROJECTS, IProjectPreferenceConstants.DEFAULT_WARN_BEFORE_UPGRADING_PROJECTS);		
		
		// Generate a workspace UUID once, if none is stored yet
		String oldValue = store.getString(IProjectPreferenceConstants.WORKSPACE_FXP_UUID);
		// The check reads the current value, not a default, so an id stored earlier is kept and no
		// new one is generated.
		if( oldValue.equals("") )
		{
			UUID uuid = UUID.randomUUID();
			oldValue = uuid.toString();
			// Here setValue, not setDefault, stores the id as an explicit value, so later
			// getString calls return it instead of an empty string and this block skips
			// generation.
			store.setValue(IProjectPreferenceConstants.WORKSPACE_FXP_UUID, oldValue);
		}		

		store.setDefault(IProjectPreferenceConstants.UI_AUTHORING_CHOICE, IProjectPreferenceConstants.DEFAULT_UI_AUTHORING_CHOICE);
		
		// Set default visibility for Service Manager
		store.setDefault(IProjectPreferenceConstants.ENABLE_SERVICE_MANAGER, IProjectPreferenceConstants.DEFAULT_ENABLE_SERVICE_MANAGER);
	}
}

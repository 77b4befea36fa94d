package com.adobe.flexbuilder.css.editor.ui.preferences;

import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

// Sets default values for all of the CSS Editor preferences.
public class CSSPreferenceInitializer extends AbstractPreferenceInitializer
{
	@Override
	public void initializeDefaultPreferences()
	{
		// getDefault() must return the started plugin instance; the defaults are written into that
		// plugin's preference store, not stored here.
		Preferences preferences = CSSEditorPlugin.getDefault().getPluginPreferences();

		// Preference name is first; default value is second
		preferences.setDefault("autoChars", "|it said:"); //$NON-NLS-1$
	}
}

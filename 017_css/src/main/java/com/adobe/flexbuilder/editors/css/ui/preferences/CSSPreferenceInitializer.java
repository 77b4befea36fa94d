/*
 * Supplies the autoChars default as the one-character string ":". It writes through the plugin's
 * Preferences object rather than the preference store that the coloring defaults use.
 */
package com.adobe.flexbuilder.editors.css.ui.preferences;

import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class CSSPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Sets the default characters that trigger auto activation.
	 */
	public void initializeDefaultPreferences() {
		CSSEditorPlugin.getDefault().getPluginPreferences().setDefault(
				"autoChars", ":");
	}

}

/*
 * Registers the default values in the plugin preference store; the editor preference page writes
 * these back when its defaults are restored.
 */
package com.adobe.flexbuilder.editors.actionscript.preferences;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.actionscript.ui.IActionScriptUIConstants;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitalizer extends  AbstractPreferenceInitializer{

	
	public void initializeDefaultPreferences() {
		// Both checkbox options default to true, so both boxes start out checked on a fresh store.
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault(IActionScriptUIConstants.PREF_AUTO_INSERT_BRACKET, true);
    	ActionScriptPlugin.getDefault().getPreferenceStore().setDefault(IActionScriptUIConstants.PREF_WRAP_LITERALS, true);
    	// "autoChars" is set with a literal key rather than through IActionScriptUIConstants; its
    	// default holds a colon, a period and a space.
    	ActionScriptPlugin.getDefault().getPreferenceStore().setDefault("autoChars", ":. "); //$NON-NLS-1$ //$NON-NLS-2$
	}

}

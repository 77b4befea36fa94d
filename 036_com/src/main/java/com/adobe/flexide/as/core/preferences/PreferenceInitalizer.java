/*
 * Sets default values for the ActionScript core editing, hint and formatter options in the core
 * plugin's preference store. The Eclipse preference framework runs it to fill the default layer,
 * which explicit user values override.
 */
package com.adobe.flexide.as.core.preferences;

import com.adobe.flexide.as.core.ASCorePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * ASCore Preferences
 */
public class PreferenceInitalizer extends AbstractPreferenceInitializer {

	public PreferenceInitalizer() {
		super();
	}

	public void initializeDefaultPreferences() {
		IPreferenceStore store = ASCorePlugin.getDefault().getPreferenceStore();

		store.setDefault("wrapLiterals", true); //$NON-NLS-1$

		// The default set is four characters held in one string: colon, dot, space and less-than.
		// Whatever reads this key must treat each character as a separate entry.
		store.setDefault("autoChars", ":. <"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("keepImports", true); //$NON-NLS-1$
		store.setDefault("removeUnused", true); //$NON-NLS-1$

		store.setDefault("asdocInHints", true); //$NON-NLS-1$
		store.setDefault("asdocInHovers", true); //$NON-NLS-1$

		// As formatter options.
		store.setDefault("indentAlignFunctionParams", true); //$NON-NLS-1$
		store.setDefault("indentPackageContents", true); //$NON-NLS-1$
		store.setDefault("indentSwitchContents", true); //$NON-NLS-1$
		// Unlike autoChars, this default holds a single semicolon.
		store.setDefault("autoCompletionChars", ";"); //$NON-NLS-1$ //$NON-NLS-2$

		store.setDefault("autoCompletionOnSpace", false); //$NON-NLS-1$
	}

}

package com.adobe.flexbuilder.editorcore.ui.preferences;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer
{

    /**
     * Defaults only; values the user has stored take precedence over them.
     */
    public void initializeDefaultPreferences()
    {
        Preferences preferences = FlexBuilderEditorCore.getDefault().getPluginPreferences();

        // Automatically switch views by default.
        preferences.setDefault("autoswitchViews", true); //$NON-NLS-1$
        // Skins are rendered on open unless the user turns it off.
        preferences.setDefault("renderSkinsOnOpen", true); //$NON-NLS-1$

        // set the default inferred prefix
        preferences.setDefault("prefInferredMemberVariablePrefix", "_"); //$NON-NLS-1$ //$NON-NLS-2$

        // Turn on Design View by default
        preferences.setDefault("enableDV", true); //$NON-NLS-1$

        // Starts false, so whatever this flag controls is shown until the user sets it.
        preferences.setDefault("dontShowAgain", false); //$NON-NLS-1$
    }

}

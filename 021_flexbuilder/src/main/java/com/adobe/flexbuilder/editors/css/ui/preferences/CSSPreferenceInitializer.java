/*
 * Registers the CSS editor's default preference values when the Eclipse preference system asks for
 * them; here the only default is "autoChars", set to a colon.
 */
package com.adobe.flexbuilder.editors.css.ui.preferences;

import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class CSSPreferenceInitializer extends AbstractPreferenceInitializer
{
    public void initializeDefaultPreferences()
    {
        Preferences prefs = CSSEditorPlugin.getDefault().getPluginPreferences();
        prefs.setDefault("autoChars", ":"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

/*
 * Registers the plugin's default preference values, which apply whenever no other value has been
 * stored for a key. The boolean editor and design options go into the default-scope node named
 * after the plugin bundle's symbolic name. The auto-insert characters, quote completion and the
 * two new-file layouts are set through the plugin Preferences object instead.
 */
package com.adobe.flexbuilder.editors.mxml.ui.preferences;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

    public PreferenceInitializer() {
        super();
    }

    @Override
	public void initializeDefaultPreferences() {
        // The default scope holds fallback values only; values stored in the instance scope take
        // precedence over them.
        IEclipsePreferences node = new DefaultScope().getNode(MXMLPlugin.getDefault().getBundle().getSymbolicName());
        node.putBoolean(IPreferenceIDs.PREF_AUTOSWITCH_VIEWS, true);
        node.putBoolean(IPreferenceIDs.PREF_SNAPPING, true);
        node.putBoolean(IPreferenceIDs.PREF_RENDER_SKINS_ON_OPEN, true);
        // Collapsing data bindings starts off, unlike the three design options above it.
        node.putBoolean(IPreferenceIDs.PREF_COLLAPSE_DATA_BINDINGS, false);
        
        node.putBoolean(IPreferenceIDs.PREF_XML_ATTR_INSERT, true);
        node.putBoolean(IPreferenceIDs.PREF_INSERT_CDATA, true);
        node.putBoolean(IPreferenceIDs.PREF_INSERT_CDATA_EVENT, true);
        node.putBoolean(IPreferenceIDs.PREF_INSERT_CDATA_FOR_HTMLTEXT, true);
        node.putBoolean(IPreferenceIDs.PREF_ADD_CLOSE_TAG, true);
        node.putBoolean(IPreferenceIDs.PREF_ADD_NL_FOR_CLOSE, true);
        // Defaults to false, so the MXML editor rather than the Outline view stays the active
        // view.
        node.putBoolean(IPreferenceIDs.PREF_OUTLINE_IS_ACTIVE_VIEW, false);
        
		Preferences prefs = MXMLPlugin.getDefault().getPluginPreferences();
        prefs.setDefault("autoChars", "</ :'\""); //$NON-NLS-1$
        prefs.setDefault(IPreferenceIDs.PREF_CA_AUTO_ADD_QUOTE, true); //$NON-NLS-1$
        prefs.setDefault(IPreferenceIDs.PREF_NEW_APPLICATION_LAYOUT, "absolute"); //$NON-NLS-1$
        prefs.setDefault(IPreferenceIDs.PREF_NEW_COMPONENT_LAYOUT, "absolute"); //$NON-NLS-1$
    }
}

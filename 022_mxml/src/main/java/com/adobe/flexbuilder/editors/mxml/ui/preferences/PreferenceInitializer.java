/*
 * Sets default values for MXML editor preferences through three routes: the bundle's default-scope
 * node, the plugin's Preferences object and MXMLPlugin's preference store. Each default is only a
 * fallback for a value the user has not stored.
 */
package com.adobe.flexbuilder.editors.mxml.ui.preferences;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Initialize the MXML editor preferences
 */
public class PreferenceInitializer 
	extends AbstractPreferenceInitializer 
{
	@Override
	public void initializeDefaultPreferences() 
	{
		// Use a defaultScope here, so that we don't try to set this on the
		// app's instance scope.
		IEclipsePreferences prefs = new DefaultScope().getNode(MXMLPlugin.getDefault().getBundle().getSymbolicName());
		
		// Values put into this node act only as defaults for the same bundle's node.
		prefs.putBoolean(IPreferenceIDs.PREF_SNAPPING, true);
		prefs.putBoolean(IPreferenceIDs.PREF_CONSTRAINTS_UI, false);
		
		prefs.putBoolean(IPreferenceIDs.PREF_COLLAPSE_DATA_BINDINGS, false);
		
		prefs.putBoolean(IPreferenceIDs.PREF_XML_ATTR_INSERT, true);
		prefs.putBoolean(IPreferenceIDs.PREF_INSERT_CDATA, true); 
		prefs.putBoolean(IPreferenceIDs.PREF_INSERT_CDATA_EVENT, true);
		prefs.putBoolean(IPreferenceIDs.PREF_INSERT_CDATA_FOR_HTMLTEXT, true);
		prefs.putBoolean(IPreferenceIDs.PREF_ADD_CLOSE_TAG, true);
		prefs.putBoolean(IPreferenceIDs.PREF_ADD_NL_FOR_CLOSE, true);
		
		prefs.putBoolean(IPreferenceIDs.PREF_OUTLINE_IS_ACTIVE_VIEW, false);
		
		// The remaining defaults go through the plugin's Preferences object rather than the node.
		Preferences mxmlPlugInPrefs = MXMLPlugin.getDefault().getPluginPreferences();
		// characters that trigger automatic insertion of closing pairs in code completion
		mxmlPlugInPrefs.setDefault("autoChars", "</ :'\"");
		mxmlPlugInPrefs.setDefault(IPreferenceIDs.PREF_CA_AUTO_ADD_QUOTE, true);
		mxmlPlugInPrefs.setDefault(IPreferenceIDs.PREF_NEW_APPLICATION_LAYOUT, "absolute"); //$NON-NLS-1$
		mxmlPlugInPrefs.setDefault(IPreferenceIDs.PREF_NEW_COMPONENT_LAYOUT, "absolute"); //$NON-NLS-1$
		mxmlPlugInPrefs.setDefault(IPreferenceIDs.PREF_REFACTOR_PI_IDS, false);
		
		// "rsID" defaults to false; DesignPreferencePage resets the key to this value.
		MXMLPlugin.getDefault().getPreferenceStore().setDefault(IPreferenceIDs.PREF_MARK_OCCURENCES, false);
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("rsID", false);
	}
}

/*
 * Seeds default preference values for the MXML editor in three places in turn: the bundle's
 * default-scope node, the plugin's Preferences object and its JFace preference store. Only
 * defaults are written, so any value the user has set takes precedence. The state highlight color
 * is read from the current theme, with a fixed fallback. The cycling default is built by joining
 * entries from MXMLCyclePreferenceStore into one string.
 */
package com.adobe.flexbuilder.mxml.editor.ui.preferences;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCyclePreferenceStore;
import com.adobe.flexide.editorcore.ui.ColorUtils;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

    public PreferenceInitializer() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
    public void initializeDefaultPreferences() {
        // The node is keyed by the bundle's symbolic name, so these defaults belong to this
        // plugin's namespace.
        IEclipsePreferences node = new DefaultScope().getNode(MXMLPlugin.getDefault().getBundle().getSymbolicName());
        node.putBoolean(IPreferenceIDs.PREF_CONSTRAINTS_UI, false);
        node.putBoolean("insertNamespaces", true); //$NON-NLS-1$
        node.putBoolean(IPreferenceIDs.PREF_OUTLINE_IS_ACTIVE_VIEW, false);

        Preferences prefs = MXMLPlugin.getDefault().getPluginPreferences();
        // The default value is these six characters: less-than, slash, space, colon, single quote
        // and double quote.
        prefs.setDefault("autoChars", "</ :\'\""); //$NON-NLS-1$ //$NON-NLS-2$

        prefs.setDefault(IPreferenceIDs.PREF_NEW_APPLICATION_LAYOUT, "absolute"); //$NON-NLS-1$
        prefs.setDefault(IPreferenceIDs.PREF_NEW_COMPONENT_LAYOUT, "absolute"); //$NON-NLS-1$

        IPreferenceStore store = MXMLPlugin.getDefault().getPreferenceStore();

        store.setDefault("caAutoQuote", true); //$NON-NLS-1$
        store.setDefault("insertClose", true); //$NON-NLS-1$
        store.setDefault("insertNL", true); //$NON-NLS-1$
        store.setDefault("cdataHTMLText", true); //$NON-NLS-1$
        store.setDefault("insertCdataEvent", true); //$NON-NLS-1$
        store.setDefault("insertCdata", true); //$NON-NLS-1$
        store.setDefault("xmlAttrInsert", true); //$NON-NLS-1$
        store.setDefault(IPreferenceIDs.PREF_NEW_COMPONENT_LAYOUT, "absolute"); //$NON-NLS-1$
        store.setDefault(IPreferenceIDs.PREF_MARK_OCCURENCES, true);

        // State highlighting defaults to an overlay whose color is taken from the current theme's color registry.
        
        store.setDefault("stateStylePref", "STATES_OVERLAY"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // Reaching the color goes through the plugin, the workbench, the theme manager, the theme
        // and its registry. Any exception raised along that path or while converting the color
        // falls through to the fixed default below.
        try
        {
        	ColorRegistry colorRegistry = MXMLPlugin.getDefault().getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry();
        	Color overlayColor = colorRegistry.get("com.adobe.flexide.mxml.core.stateStylePref"); //$NON-NLS-1$
        	store.setDefault("stateColor", ColorUtils.makePrefStringFromColor(overlayColor)); //$NON-NLS-1$
        }
        catch (Exception e)
        {
    		// The fallback is written as comma-separated red, green and blue values, each 192.
    		store.setDefault("stateColor", "192,192,192"); // light and dull gray //$NON-NLS-1$ //$NON-NLS-2$
         }
        
        // Entries are appended with no separator added here, so any delimiting comes from
        // createCycleEntry. Each entry passes a name, true and a number from 0 to 7.
        StringBuilder cyclePref = new StringBuilder();
        
        cyclePref.append(MXMLCyclePreferenceStore.createCycleEntry("cycle.all.tags", true, 0)); //$NON-NLS-1$
        cyclePref.append(MXMLCyclePreferenceStore.createCycleEntry("cycle.templates", true, 2)); //$NON-NLS-1$
        cyclePref.append(MXMLCyclePreferenceStore.createCycleEntry("cycle.all", true, 3)); //$NON-NLS-1$
        cyclePref.append(MXMLCyclePreferenceStore.createCycleEntry("cycle.properties", true, 4)); //$NON-NLS-1$
        cyclePref.append(MXMLCyclePreferenceStore.createCycleEntry("cycle.events", true, 5)); //$NON-NLS-1$
        cyclePref.append(MXMLCyclePreferenceStore.createCycleEntry("cycle.effects", true, 6)); //$NON-NLS-1$
        cyclePref.append(MXMLCyclePreferenceStore.createCycleEntry("cycle.styles", true, 7)); //$NON-NLS-1$
        
        // All cycle entries are stored as a single string under one key.
        store.setDefault("mxmlCycling", cyclePref.toString()); //$NON-NLS-1$
    }
}

/*
 * Registers default values for MXML core preferences in two stores. Boolean editor options go into
 * the default-scope node named by the plugin bundle's symbolic name. The rest go through the
 * plugin Preferences defaults, including the two indentation options that the indentation page
 * reads and resets. Defaults take effect only for keys without an explicitly set value.
 */
package com.adobe.flexide.mxml.core.ui.preferences;

import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class PreferenceInitializer extends AbstractPreferenceInitializer
{
	public void initializeDefaultPreferences()
	{
		IEclipsePreferences node =
            new DefaultScope().getNode(MXMLCorePlugin.getDefault().getBundle().getSymbolicName());
            
        // auto formatting related
        node.putBoolean("xmlAttrInsert", true); //$NON-NLS-1$

        node.putBoolean("insertCdata", true); //$NON-NLS-1$
        node.putBoolean("insertCdataEvent", true); //$NON-NLS-1$

        node.putBoolean("insertNamespaces", true); //$NON-NLS-1$
        node.putBoolean("cdataHTMLText", true); //$NON-NLS-1$

        node.putBoolean("insertClose", true); //$NON-NLS-1$
        node.putBoolean("insertNL", true); //$NON-NLS-1$

        node.putBoolean("snapping", true); //$NON-NLS-1$
        
        
        // The mxmlAlignAttributes and mxmlIndentCdata defaults set below are what the indentation
        // page's performDefaults restores.
        Preferences preferences = MXMLCorePlugin.getDefault().getPluginPreferences();
		preferences.setDefault("autoChars", ".</ :'\""); //$NON-NLS-1$ //$NON-NLS-2$
		preferences.setDefault("caAutoQuote", true); //$NON-NLS-1$
		preferences.setDefault("mxmlPotentialMatch", true); //$NON-NLS-1$
		preferences.setDefault("mxmlAlignAttributes", true); //$NON-NLS-1$
		preferences.setDefault("mxmlIndentCdata", true); //$NON-NLS-1$
		preferences.setDefault("mxmlKeepAttributeValuesOrganized", true); //$NON-NLS-1$
		preferences.setDefault("groupAttributesByState", true); //$NON-NLS-1$
		// Array order is the default attribute order; MXMLAttributeOrderPreferenceUtil turns it
		// into the single string stored under mxmlAttributeOrder.
		String attributes[] = new String[] {
				"id", "userLabel", "includeIn", "excludeFrom", "visible", "x", "y", "z", "left", "right", "top", "bottom",
				"width", "height", "minWidth", "minHeight", "maxWidth", "maxHeight", "label" };
		String attrOrderPref = MXMLAttributeOrderPreferenceUtil.buildAttributeOrderPref(attributes);
		preferences.setDefault("mxmlAttributeOrder", attrOrderPref); //$NON-NLS-1$
	}
}

/*
 * Registers defaults for the two exclusion preferences under the keys read by
 * FileExclusionContributor and edited by FileExclusionPreferencePage. Each default is a
 * comma-separated list that both classes split on commas, dropping empty pieces.
 */
package com.adobe.flexbuilder.ui.fileexclusion;

import com.adobe.flexbuilder.ui.UIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer 
{
    /**
     * Key of the extension list; the file-name list key follows.
     */
    public static String EXCLUDES_EXTENSIONS_FILTER = "com.adobe.flexbuilder.ui.fileExclusion.Extensions";  //$NON_NLS-1$
    public static String EXCLUDES_FILES_FILTER = "com.adobe.flexbuilder.ui.fileExclusion.Files"; //$NON_NLS-1$

    public void initializeDefaultPreferences()
    {
    	IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
    	// Defaults have no leading or trailing comma, unlike strings saved by the page, but
    	// parsing gives the same items either way.
    	store.setDefault(EXCLUDES_EXTENSIONS_FILTER, ".java,.class,.properties,.mxml,.as,.swc,.fxg"); //$NON_NLS-1$
    	store.setDefault(EXCLUDES_FILES_FILTER, ".classpath,flex-config.xml,air-config.xml,services-config.xml,remoting-config.xml,proxy-config.xml,messaging-config.xml,data-management-config.xml"); //$NON_NLS-1$
    }
}

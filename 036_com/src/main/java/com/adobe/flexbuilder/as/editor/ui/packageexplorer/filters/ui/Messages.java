/*
 * Looks up dialog strings in this package's resource bundle; a missing key returns the key wrapped
 * in '!' marks instead of throwing.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings("nls")
public class Messages {

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.ui.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		
	}
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

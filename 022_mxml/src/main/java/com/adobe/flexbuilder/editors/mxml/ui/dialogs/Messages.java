/*
 * Looks up dialog strings in a resource bundle loaded once, when the class is initialized. A key
 * missing from the bundle comes back wrapped in exclamation marks, so "X" becomes "!X!".
 */
package com.adobe.flexbuilder.editors.mxml.ui.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.ui.dialogs.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE;
    static{
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    }

	private Messages() {}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up UI strings from a resource bundle named after this class; a missing key returns the key
 * wrapped in exclamation marks, e.g. "!Foo!", instead of throwing.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class GridMessages {
	private static final String ourBundleName = GridMessages.class.getName();

	private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);

	public static String getString(String key) {
		String retVal;
		try {
			retVal = ourResourceBundle.getString(key);
		}
		catch (MissingResourceException e) {
			retVal = '!' + key + '!';
		}
		return retVal;
	}

}

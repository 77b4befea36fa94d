/*
 * Looks up strings in the ControlMessages resource bundle, which is loaded once at class
 * initialization; a missing key comes back as the key between '!' marks.
 */
package com.adobe.flexbuilder.mxml.editor.ui.controls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ControlMessages {
	private static final String ourBundleName= "com.adobe.flexbuilder.mxml.editor.ui.controls.ControlMessages"; //$NON-NLS-1$

	private static final ResourceBundle ourResourceBundle= ResourceBundle.getBundle(ourBundleName);

	static String getString(String key) {
		try {
			return ourResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

/*
 * Looks up inspector view strings in a resource bundle named after this class's fully qualified
 * name, loaded once at class initialization.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.view;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stores the inspector view NLS constants and utility
 *
 */
public final class ViewMessages {

	private final static String ourBundleName= ViewMessages.class.getName();

	private static final ResourceBundle ourResourceBundle= ResourceBundle.getBundle(ourBundleName);

	static String getString(String key) {
		try {
			return ourResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked, for example "!Title!" for key "Title", so gaps show
			// in the UI instead of throwing.
			return '!' + key + '!';
		}
	}
};

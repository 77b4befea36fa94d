/*
 * Looks up display strings in a resource bundle loaded once when the class initialises. It can
 * also fill {0}-style placeholders through MessageFormat. The MessageKey overloads look up the
 * key's toString().
 */
package com.adobe.flexbuilder.services.StaticContentService;

import com.adobe.flexbuilder.DCDService.MessageKey;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings("restriction")
public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.services.StaticContentService.StringResources"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return (RESOURCE_BUNDLE != null) ? RESOURCE_BUNDLE.getString(key)
					: key;
		} catch (MissingResourceException e) {
			StaticContentServicePlugin.log(e.getMessage(), e);
			return key;
		}
	}

	public static String getString(String key, Object... arguments) {
		// The bundle text is used as the MessageFormat pattern, so a single quote in it must be
		// doubled.
		return MessageFormat.format(getString(key), arguments);
	}

	public static String getString(MessageKey key) {
		return getString(key.toString());
	}

	public static String getString(MessageKey key, Object... arguments) {
		return MessageFormat.format(getString(key.toString()), arguments);
	}
}

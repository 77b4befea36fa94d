package com.adobe.flexbuilder.services.httpservice;

import com.adobe.flexbuilder.DCDService.MessageKey;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class to resolve messages and provide automatic file backed
 * internationalization support
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.services.httpservice.StringResources"; //$NON-NLS-1$

	/**
	 * The bundle loads once, when the class initialises. A missing bundle makes that
	 * initialisation fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * gets the internationalized string. This function looks up
	 * StringResources.properties
	 * 
	 * @param key
	 *            message key, for which the value to be queried
	 * @return translated value of the key specified
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE != null ? RESOURCE_BUNDLE.getString(key)
					: key;
		} catch (MissingResourceException e) {
			// A missing key is logged and the key itself is returned, so the UI shows the raw key
			// instead of failing.
			HTTPServicePlugin.log(e.getMessage(), e);
			return key;
		}
	}

	/**
	 * gets the internationalized string. This function looks up
	 * StringResources.properties
	 * 
	 * @param key
	 *            message key
	 * @param arguments
	 *            list of variable arguments, if any
	 * @return translated message string, with arguments substituted
	 */
	public static String getString(String key, Object... arguments) {
		// MessageFormat treats single quotes as escapes, so a quote in a message must be doubled.
		return MessageFormat.format(getString(key), arguments);
	}

	/**
	 * gets the internationalized string. This function looks up the message key
	 * in the MessageKey.java enum
	 * 
	 * @param key
	 *            message key, for which the value to be queried
	 * @return translated value of the key specified
	 */
	public static String getString(MessageKey key) {
		return getString(key.toString());
	}

	/**
	 * gets the internationalized string. This function looks up the message key
	 * in the MessageKey.java enum
	 * 
	 * @param key
	 *            message key, for which the value to be queried
	 * @param arguments
	 *            list of variable arguments, if any
	 * @return translated value of the key specified
	 */
	public static String getString(MessageKey key, Object... arguments) {
		return MessageFormat.format(getString(key.toString()), arguments);
	}

}

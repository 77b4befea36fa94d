package com.adobe.flexbuilder.mxml.editor.views.inspector.form;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * @coverage flex.editor.form
 * @navmenu Flex/Form
 * @product fxe
 *
 */
public final class FormMessages {
	private static final String ourBundleName = "com.adobe.flexbuilder.mxml.editor.views.inspector.form.FormMessages"; //$NON-NLS-1$
	/**
	 * The bundle is loaded once, when the class initializes. If it cannot be found, that failure
	 * surfaces on the first use of this class.
	 */
	private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);

	/**
	 * Returns the localized String message from the bundle for the given key. If no message
	 * is found for the given key a String is constructed in the form !key!
	 *
	 * @param inKey
	 *            the key for the message in the resource bundle
	 * @return the message for the given key or a String in the form !key! if message not found.
	 */
	public static String getString(String inKey) {
		try {
			return ourResourceBundle.getString(inKey);
		}
		catch (MissingResourceException ex) {
			// A missing key yields "!key!" instead of an exception. For example, "Foo" becomes
			// "!Foo!", so untranslated keys show up visibly in the UI.
			return new StringBuilder().append('!').append(inKey).append('!').toString();
		}
	}
	
	/**
	 * Returns the localized String message from the bundle for the given key. The message
	 * in the bundle is formatted with the specified parameters
	 * 
	 * @param inKey the key for the message in the resource bundle
	 * @param inParams the parameters to be used to format the message
	 * @return the message for the given key or a String in the form !key! if message not found.
	 */
	public static String format(String inKey, Object... inParams) {
		try {
			// MessageFormat treats single quotes in the bundle text as escapes. A literal
			// apostrophe must be written as '' in the properties file.
			return MessageFormat.format(ourResourceBundle.getString(inKey), inParams);
		}
		catch (MissingResourceException ex) {
			return new StringBuilder().append('!').append(inKey).append('!').toString();
		}
	}
	
}

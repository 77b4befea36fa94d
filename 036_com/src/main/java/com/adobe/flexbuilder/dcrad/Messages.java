package com.adobe.flexbuilder.dcrad;

import com.adobe.flexbuilder.DCDService.MessageKey;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class to read all strings from the StringResources file at the runtime.
 *
 */
public class Messages {
	
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.dcrad.StringResources"; //$NON-NLS-1$

	/**
	 * Loaded once when the class is initialised.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Returns the string that matches the key given.
	 * 
	 * @param key String identifying the resource string to find.
	 * @return A string value that is mapped to the key in the resource
	 * file.
	 */
	public static String getString(String key) {
		try {
			return (RESOURCE_BUNDLE != null) ? RESOURCE_BUNDLE.getString(key) : key;
		} catch (MissingResourceException e) {
			DCRADPlugin.log(e.getMessage(),e);
			return key;
		}
	}
	
	/**
     * Returns a formated string that matches the key given.
     * 
     * @param id String identifying the resource string to find.
     * @param args The formatting parameters.
     * @return A string value that is mapped to the key in the resource file and with the arg string inserted.
     */
	public static String getString(String id, Object...args){
		// MessageFormat rules apply: "Found {0} items" with 3 gives "Found 3 items", and a literal
		// apostrophe must be written as two.
		return MessageFormat.format(getString(id), args);
	}
	
 	/**
 	 * The key is the MessageKey's toString value.
 	 */
 	public static String getString(MessageKey id) {
 		return getString(id.toString());
 	}
	
 	public static String getString(MessageKey id, Object... args) {
 		return MessageFormat.format(getString(id.toString()), args);
 	}

}

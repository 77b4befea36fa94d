package com.adobe.flexide.editorcore.ui.folding;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message bundle access
 */
public class Messages {
	
	private static final String BUNDLE_NAME = "com.adobe.flexide.editorcore.ui.folding.messages"; //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages(){}
	
	/**
	 * Return the translatable string
	 * 
	 * @param key
	 * 		The key for the string
	 * @return
	 * 		The resource bundle string
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch(MissingResourceException e) {
			// A missing key returns the key between exclamation marks, e.g. "!Foo!", so the gap
			// shows in the UI without throwing.
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}

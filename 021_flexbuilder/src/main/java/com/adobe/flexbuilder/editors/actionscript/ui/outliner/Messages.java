/*
 * Returns localized outliner text from a resource bundle that is loaded once, when the class is
 * initialized.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.actionscript.ui.outliner.messages";
    
	private Messages() {}
		
	public static String getString(String key) {	
		try {
			return (RESOURCE_BUNDLE.getString(key));
		} catch (MissingResourceException e) {
			// A missing key comes back marked, so an absent key foo shows as !foo!.
			return '!' + key + '!';
		}
	}
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
}

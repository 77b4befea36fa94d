/*
 * Looks up localized strings in the StringResources bundle, which is loaded once when the class
 * initializes. The overloads take a plain key or a MessageKey and can format arguments with
 * MessageFormat. A missing key is logged, and the key itself is returned as the text.
 */
package com.adobe.flexbuilder.services.PHPService;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	 private static final String BUNDLE_NAME = "com.adobe.flexbuilder.services.PHPService.StringResources"; //$NON-NLS-1$
 
     private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
                     .getBundle(BUNDLE_NAME);
 
     public static String getString(String key) {
         try {
             return RESOURCE_BUNDLE != null ? RESOURCE_BUNDLE.getString(key) : key;
         } catch (MissingResourceException e) {
		    PHPPlugin.log(e.getMessage(), e);
             return key;
         }
     }
     
     
     /**
      * The text found is used as a MessageFormat pattern. For example, "Error {0}" with argument
      * 404 gives "Error 404". A missing key is formatted as its own pattern.
      */
     public static String getString(String key, Object... arguments) {
         return MessageFormat.format(getString(key), arguments);
     }
     
     
     public static String getString(MessageKey key) {
    	 return getString(key.toString());
     }
     public static String getString(MessageKey key, Object... arguments) {
    	 return MessageFormat.format(getString(key.toString()), arguments);
     }
     
}

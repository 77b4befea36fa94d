/*
 * Reads localized strings for this package from a resource bundle that is loaded once, when the
 * class initializes.
 */
package com.adobe.flexide.as.core.decorators;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	   private static final String BUNDLE_NAME = "com.adobe.flexide.as.core.decorators.messages"; //$NON-NLS-1$

	   private static final ResourceBundle RESOURCE_BUNDLE =
	      ResourceBundle.getBundle(BUNDLE_NAME);

	   private Messages() {
	   }

	   public static String getString(String key) {
	      try {
	         return RESOURCE_BUNDLE.getString(key);
	      } catch (MissingResourceException e) {
	         // A missing key gives back the key wrapped in exclamation marks, such as "!title!",
	         // instead of throwing.
	         return '!' + key + '!';
	      }
	   }
}

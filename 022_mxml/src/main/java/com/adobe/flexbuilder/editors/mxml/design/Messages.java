/*
 * Looks up localized strings in the design messages bundle, which is loaded once when the class
 * initializes. An unknown key comes back wrapped in exclamation marks, so the key title gives
 * !title!.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.design.messages";//$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

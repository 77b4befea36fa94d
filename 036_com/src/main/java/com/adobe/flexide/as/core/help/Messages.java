/*
 * Loads the message bundle once, when the class initializes, and looks up strings by key. A
 * missing key does not throw; the key comes back wrapped in exclamation marks.
 */
package com.adobe.flexide.as.core.help;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized messages that are initialized from the messages.properties in this project
 * 
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.adobe.flexide.as.core.help.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {}

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } 
        catch (MissingResourceException e) {
            // For a missing key "Foo" this returns "!Foo!", making the gap visible in the UI.
            return '!' + key + '!';
        }
    }
}

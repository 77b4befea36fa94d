/*
 * Looks up localized strings for the code template UI from a resource bundle loaded once at class
 * initialization, and formats messages with MessageFormat.
 */
package com.adobe.flexide.as.core.codetemplates.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CodeTemplatesMessages {

  
    private static final String RESOURCE_BUNDLE= "com.adobe.flexide.as.core.codetemplates.ui.CodeTemplateMessages"; //$NON-NLS-1$

    /**
     * Loaded when the class initializes; if the bundle cannot be found, getBundle throws and the
     * class fails to initialize.
     */
    private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

    private CodeTemplatesMessages() {
    }

    public static String getString(String key) {
        try {
            return fgResourceBundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing key does not throw: it comes back wrapped in exclamation marks, e.g. key
            // "foo" gives "!foo!".
            return '!' + key + '!';
        }
    }

    /**
     * Returns the bundle.
     * 
     * @return the bundle
     */
    public static ResourceBundle getResourceBundle() {
        return fgResourceBundle;
    }

    /**
     * Formats the given message with the given argument
     */
    public static String format(String message, Object argument) {
        return MessageFormat.format(message, argument);
    }
}

/*
 * Looks up localized strings by key from a properties resource bundle that is loaded once, when
 * the class initializes. The private constructor keeps it a static-only utility.
 */
package com.adobe.flexide.as.core.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized string resources
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexide.as.core.preferences.messages"; //$NON-NLS-1$

    /**
     * getBundle runs during class initialization. If the bundle cannot be found, it throws there
     * and the class fails to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {

    }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key yields the key wrapped in exclamation marks, so "foo" becomes "!foo!".
            // An absent translation then shows up visibly in the UI instead of throwing.
            return '!' + key + '!';
        }
    }
}

/*
 * Looks up UI strings for the preference pages in one resource bundle loaded when the class
 * initialises.
 */
package com.adobe.flexide.as.core.ui.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexide.as.core.ui.preferences.messages"; //$NON-NLS-1$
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
            // A missing key yields the key between exclamation marks, so foo shows as !foo!
            // instead of failing.
            return '!' + key + '!';
        }
    }
}

/*
 * Looks up localised strings for this package from the messages resource bundle, which is loaded
 * once when the class is initialised. A missing key gives the key wrapped in exclamation marks, so
 * "title" becomes "!title!", and no exception is thrown.
 */
package com.adobe.flexbuilder.project.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.project.internal.messages"; //$NON-NLS-1$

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
            return '!' + key + '!';
        }
    }
}

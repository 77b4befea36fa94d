/*
 * Looks up localized strings for this package from a resource bundle that is loaded once, when the
 * class initializes.
 */
package com.adobe.flexbuilder.debug.launching;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.debug.launching.messages"; //$NON-NLS-1$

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
            // A missing key is returned wrapped in exclamation marks instead of throwing, so "x"
            // becomes "!x!".
            return new StringBuffer(String.valueOf('!')).append(key).append('!').toString();
        }
    }
}

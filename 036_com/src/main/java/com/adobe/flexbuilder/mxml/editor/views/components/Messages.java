/*
 * Looks up localized strings in this package's messages bundle, which is loaded once at class
 * initialization. A missing key returns the key wrapped in exclamation marks, so "abc" gives
 * "!abc!" and the screen shows which key is absent.
 */
package com.adobe.flexbuilder.mxml.editor.views.components;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.mxml.editor.views.components.messages"; //$NON-NLS-1$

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

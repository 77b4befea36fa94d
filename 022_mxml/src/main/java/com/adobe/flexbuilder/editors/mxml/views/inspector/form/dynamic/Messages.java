/*
 * Returns localized strings from a resource bundle that is loaded once, when the class
 * initializes; a missing key comes back wrapped in exclamation marks, so "Foo.Bar" becomes
 * "!Foo.Bar!".
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.Messages";
    /**
     * If the bundle cannot be found, class initialization fails and every getString call fails
     * with it.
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
            return '!' + key + '!';
        }
    }
}

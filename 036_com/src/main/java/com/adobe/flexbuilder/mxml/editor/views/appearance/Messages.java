/*
 * Looks up localized strings from one resource bundle, which is loaded once when the class
 * initializes. A missing key does not throw: it comes back wrapped in exclamation marks, so
 * "title" becomes "!title!".
 */
package com.adobe.flexbuilder.mxml.editor.views.appearance;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.mxml.editor.views.appearance.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * The private constructor stops instantiation, since all access is through the static lookup.
     */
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

/*
 * Looks up localized strings for this package from its message bundle, which is loaded once when
 * the class is first used.
 */
package com.adobe.flexbuilder.as.editor.ui.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.as.editor.ui.views.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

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
            // A missing key comes back wrapped in '!' marks, so the gap shows in the UI instead of
            // an exception being thrown.
            return '!' + key + '!';
        }
    }
}

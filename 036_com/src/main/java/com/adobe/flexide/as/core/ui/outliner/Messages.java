/*
 * Looks up localized strings for the outliner in a fixed resource bundle, which is loaded once
 * when the class is first used.
 */
package com.adobe.flexide.as.core.ui.outliner;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private Messages()
    {
    }

    private static final String BUNDLE_NAME = "com.adobe.flexide.as.core.ui.outliner.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key does not throw; it comes back wrapped in exclamation marks, so "Foo"
            // shows as "!Foo!" in the UI.
            return '!' + key + '!';
        }
    }
}

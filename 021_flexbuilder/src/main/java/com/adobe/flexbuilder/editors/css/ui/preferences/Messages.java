/*
 * Looks up localized strings from the preferences message bundle, which is loaded once when the
 * class is initialized.
 */
package com.adobe.flexbuilder.editors.css.ui.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.css.ui.preferences.messages"; //$NON-NLS-1$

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
            // A missing key comes back wrapped in exclamation marks, so key "x" gives "!x!", which
            // makes it visible in the UI instead of throwing.
            return '!' + key + '!';
        }
    }
}

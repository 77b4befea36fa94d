/*
 * Looks up display strings for the refactoring actions in one resource bundle. The bundle is
 * loaded once when the class is initialised, so a missing bundle fails at first use of the class.
 */
package com.adobe.flexbuilder.as.editor.ui.actions.refactoring;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.as.editor.ui.actions.refactoring.messages"; //$NON-NLS-1$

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
            // A missing key does not throw; it comes back as "!key!", which makes an absent entry
            // visible in the UI.
            return '!' + key + '!';
        }
    }
}

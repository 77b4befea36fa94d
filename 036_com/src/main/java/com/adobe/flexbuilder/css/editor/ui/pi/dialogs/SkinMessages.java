/*
 * Looks up localized text for the skin dialogs in their resource bundle; a missing key does not
 * throw but comes back wrapped in exclamation marks, such as "!SkinDialog.colState!".
 */
package com.adobe.flexbuilder.css.editor.ui.pi.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SkinMessages
{
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle("com.adobe.flexbuilder.css.editor.ui.pi.dialogs.SkinMessages");

    private SkinMessages()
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

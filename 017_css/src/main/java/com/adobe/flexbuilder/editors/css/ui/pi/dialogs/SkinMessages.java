/*
 * Looks up dialog strings in a resource bundle named after this class, loaded once when the class
 * initializes.
 */
package com.adobe.flexbuilder.editors.css.ui.pi.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings({ "JavaDoc", "MagicNumber", "MagicCharacter" })
public class SkinMessages
{
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(SkinMessages.class.getName());

    private SkinMessages() { }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key returns the key wrapped in exclamation marks, so "SkinDialog.colState"
            // becomes "!SkinDialog.colState!", instead of throwing.
            return new StringBuffer().append('!').append(key).append('!').toString();
        }
    }
}

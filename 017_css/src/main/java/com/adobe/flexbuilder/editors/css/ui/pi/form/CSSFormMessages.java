/*
 * Looks up form strings in a resource bundle named after this class, loaded once when the class
 * initializes.
 */
package com.adobe.flexbuilder.editors.css.ui.pi.form;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings({ "JavaDoc", "MagicNumber", "MagicCharacter" })
public class CSSFormMessages
{
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(CSSFormMessages.class.getName());

    private CSSFormMessages() { }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key returns the key wrapped in exclamation marks, so "FormMode.Skin"
            // becomes "!FormMode.Skin!", instead of throwing.
            return new StringBuffer().append('!').append(key).append('!').toString();
        }
    }
}

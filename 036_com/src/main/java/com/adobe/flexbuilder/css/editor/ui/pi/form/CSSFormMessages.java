/*
 * Looks up localized strings for the CSS form in its resource bundle; a missing key comes back
 * wrapped in exclamation marks, such as "!FormMode.Style!", instead of throwing.
 */
package com.adobe.flexbuilder.css.editor.ui.pi.form;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CSSFormMessages
{
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.adobe.flexbuilder.css.editor.ui.pi.form.CSSFormMessages");
    private CSSFormMessages() { }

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

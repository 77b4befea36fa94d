package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class for retrieving localized strings.
 */
public class CommonMessages
{
    private static final String ourBundleName = "com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages"; //$NON-NLS-1$
    /**
     * The bundle is loaded when the class is initialised, so a missing bundle makes the class fail
     * to load instead of falling back to the !key! form.
     */
    private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);

    /**
     * Returns the value for the given key as defined in CommonMessages.properties file
     * 
     * @param key
     * @return the internationalized string
     */
    public static String getString(String key)
    {
        try
        {
            return ourResourceBundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key comes back as "!key!" instead of throwing, so the gap shows up in the
            // UI.
            return '!' + key + '!';
        }
    }

    public static String format(String key, Object... parameters)
    {
        try
        {
            // The pattern follows MessageFormat rules, so a literal apostrophe in the resource has
            // to be doubled.
            return MessageFormat.format(ourResourceBundle.getString(key), parameters);
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}

/*
 * Looks up localized strings from a resource bundle that is loaded once, when the class
 * initializes. A missing key does not throw: getString returns the key wrapped in exclamation
 * marks, so the key "title" yields "!title!".
 */
package com.adobe.flexbuilder.css.editor.design;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The locale lookup utility
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.css.editor.design.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages(){}

    /**
     * Gets the locale string
     */
    public static String getString(String inKey)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(inKey);
        }
        catch (MissingResourceException e)
        {
            return new StringBuilder(String.valueOf('!')).append(inKey).append('!').toString();
        }
    }

}

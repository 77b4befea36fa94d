package com.adobe.flashbuilder.project.multiplatform.ui.exportrelease;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flashbuilder.project.multiplatform.ui.exportrelease.messages"; //$NON-NLS-1$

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
            return '!' + key + '!';
        }
    }

    /**
     * The text of the key with its {0}, {1} ... filled from the arguments.
     */
    public static String format(String key, Object... args)
    {
        return MessageFormat.format(getString(key), args);
    }
}

package com.adobe.flexbuilder.services.j2eeservice;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages for UI related text for the wizard.
 */
public class Messages
{
    /**
     * Resolved on the classpath as StringResources.properties next to this class.
     */
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.services.j2eeservice.StringResources"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Gets the string.
     *  
     * @param key the message key
     * @return the string
     */
    public static String getString(String key)
    {
        try
        {
            // A missing key returns the key itself, so callers always get text rather than an
            // exception.
            return RESOURCE_BUNDLE != null ? RESOURCE_BUNDLE.getString(key) : key;
        }
        catch (MissingResourceException e)
        {
            J2EEServicePlugin.log(e.getMessage(), e);
            return key;
        }
    }

    /**
     * Gets the string formatted for the assigned arguments.
     *  
     * @param key the message key
     * @param arguments variable number of arguments
     * @return the string
     */
    public static String getString(String key, Object... arguments)
    {
        // Arguments fill {0}, {1} placeholders; quotes in the pattern follow MessageFormat rules,
        // so a lone apostrophe is dropped.
        return MessageFormat.format(getString(key), arguments);
    }
}

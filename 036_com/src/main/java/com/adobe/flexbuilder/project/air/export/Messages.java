package com.adobe.flexbuilder.project.air.export;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Fetch and keep the string message translations from the messages.properties
 * file.
 * 
 */
public class Messages
{

    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.project.air.export.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes; a missing bundle fails class loading, not individual
     * lookups.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    /**
     * Gets a string from the bundle with the key given.  Will return "!key name!" in case of
     * missing resources asociated with the key.
     * 
     * @param key message key
     * @return translated message
     */
    public static String getString(final String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (final MissingResourceException e)
        {
            // Example: an unknown key "Foo.bar" yields "!Foo.bar!", so missing translations show
            // up in the UI instead of throwing.
            return '!' + key + '!';
        }
    }
}

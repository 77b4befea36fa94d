package com.adobe.flexide.launching.multiplatform;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up user-visible strings; a missing key comes back as the key wrapped in '!' instead of
 * throwing, so the gap shows up in the UI.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexide.launching.multiplatform.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    /**
     * Get the strings for this bundle
     *
     * @param key The key to lookup
     * @return The string
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException ex)
        {
            // Example: a missing key "foo" yields "!foo!".
            return '!' + key + '!';
        }
    }
}

package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class for looking up localized strings of the component inserters.
 */
public class Messages
{
    // The name of the resource bundle to load
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.mxml.editor.views.components.inserters.messages"; //$NON-NLS-1$

    // The resource bundle
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * This is a utility class and should not be instantiated
     */
    private Messages()
    {
        return;
    }

    /**
     * @param key The key of the resource that is being looked for
     * @return the resource that matches the given key, or the key wrapped in '!' if it is missing
     */
    public static String getString(final String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (final MissingResourceException e)
        {
            // A missing key gives "!key!" instead of an exception, so a missing translation shows
            // up on screen without breaking the UI.
            return '!' + key + '!';
        }
    }

}

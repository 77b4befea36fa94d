package com.adobe.flexbuilder.editors.actionscript.ui.actions.folding;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Lookup of the localized labels for the folding actions, from the messages bundle of this
 * package.
 */
public class Messages
{

    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.actionscript.ui.actions.folding.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    /**
     * Gets the localized string for the key, or the key wrapped in '!' if it is missing.
     * @param key
     */
    public static String getString(String key)
    {
        try
        {
            // A missing key does not throw to the caller; it comes back wrapped in '!' so the gap
            // shows in the label instead.
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}

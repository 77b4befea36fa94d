package com.adobe.flexbuilder.editors.mxml.ui.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class which holds messages for friendly strings in the UI.
 */
public class Messages
{
    
    /** name of the resource bundle which holds messages */
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.ui.preferences.messages"; //$NON-NLS-1$

    /** resource bundle for the file holding the messages */
    private static final ResourceBundle RESOURCE_BUNDLE = 
        ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Private constructor.
     */
    private Messages()
    {
        // Nothing to do here.
    }

    /**
     * Gets the value for a given key.
     * 
     * @param key key
     * @return String the value for the key
     */
    public static String getString(String key)
    {
        // A missing key does not throw. It comes back wrapped in '!', for example
        // "!GeneralPreferencePage.EnableSnapping!", so an absent entry is visible in the UI.
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException ex)
        {
            return '!' + key + '!';
        }
    }
}

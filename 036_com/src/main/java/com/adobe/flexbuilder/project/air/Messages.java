package com.adobe.flexbuilder.project.air;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is responsible for String message externalization. The messages
 * are located in messages.properties and can be accessed via
 * Messages.getString("key");
 * 
 * 
 */
public class Messages
{

    // ///////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////

    // --------------
    // Public Static
    // --------------

    /**
     * Get the localized String for the a given key
     * @return the value of the key
     */
    public static String getString(String key)
    {
        // Only a missing key is caught here; a null key is passed straight to the bundle.
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key comes back wrapped in exclamation marks, for example "!Foo.bar!", so
            // the gap shows in the UI instead of throwing.
            return '!' + key + '!';
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////

    // --------------------
    // Private Static Data
    // --------------------

    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.project.air.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes; if the bundle is missing, getBundle throws and the
     * class fails to load, so getString never runs.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    // ///////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////

    // -------------
    // Constructors
    // -------------

    private Messages()
    {
    }
}

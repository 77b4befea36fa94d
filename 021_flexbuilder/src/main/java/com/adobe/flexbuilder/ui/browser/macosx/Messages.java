package com.adobe.flexbuilder.ui.browser.macosx;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static accessor for the Safari browser messages resource bundle
 *
 */
public class Messages
{
    /**
     * Name of the resource bundle.
     */
    private static final String BUNDLE_NAME = 
        "com.adobe.flexbuilder.debug.ui.browser.macosx.messages"; //$NON-NLS-1$
    
    /**
     * Accessor for the resource bundle.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = 
        ResourceBundle.getBundle( BUNDLE_NAME );
    
    /**
     * Constructor. We have everything as static methods, so we want no instances.
     */
    private Messages( )
    {
        // Do nothing
    }
    
    /**
     * Retrieves a resource from the resource bundle, or an identifiable 
     * error string refering to the resorce key.
     * 
     * @param key the resource key.
     * @return either the value of the resource or the identifiable 
     * error string refering to the resource key.
     */
    public static String getString( String key )
    {
        try
        {
            // Only a missing key is caught; a failure to load the bundle happens when the class
            // initializes.
            return RESOURCE_BUNDLE.getString( key );
        }
        catch ( MissingResourceException e )
        {
            // The key is wrapped in exclamation marks so a missing message stands out in the UI,
            // e.g. "!SafariBrowser.0!".
            return "!" + key + "!"; //$NON-NLS-1$
        }
    }
}

/*
 * Looks up localized strings for the preference pages from a single resource bundle, loaded once
 * when the class is first used.
 */
package com.adobe.flexbuilder.editors.common.ui.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A class wrapper for our I18N messages.
 * 
 */
public class Messages
{

    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.common.ui.preferences.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    private Messages()
    {
    }

    public static String getString( String key )
    {
        try
        {
            return RESOURCE_BUNDLE.getString( key );
        }
        catch( MissingResourceException e )
        {
            // A missing key comes back wrapped in exclamation marks, so key Foo gives !Foo! on
            // screen instead of an exception.
            return '!' + key + '!';
        }
    }
}

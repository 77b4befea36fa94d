/*
 * Looks up localized strings for this package. The bundle is loaded once at class initialization,
 * and a missing bundle makes that initialization fail.
 */
package com.adobe.flexbuilder.editors.css.design;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.css.design.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    private Messages()
    {
    }

    /**
     * A missing key returns the key wrapped in exclamation marks ("Foo" gives "!Foo!") instead of
     * throwing.
     */
    public static String getString( final String key )
    {
        try
        {
            return RESOURCE_BUNDLE.getString( key );
        }
        catch ( final MissingResourceException e )
        {
            return new StringBuffer( String.valueOf( '!' ) )
            	.append( key )
            	.append( '!' )
            	.toString();
        }
    }
}

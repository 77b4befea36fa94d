/*
 * Looks up localized strings by key in the outliner's resource bundle, loaded once when the class
 * is first used.
 */
package com.adobe.flexbuilder.editors.mxml.ui.outliner;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.ui.outliner.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle
                                                                 ( BUNDLE_NAME );

    
    private Messages()
    {
    }
    
    public static String getString ( String key )
    {
        try
        {
            return RESOURCE_BUNDLE.getString ( key );
        }
        catch ( MissingResourceException e )
        {
            // A missing key comes back wrapped in '!', so "Foo" becomes "!Foo!".
            return '!' + key + '!';
        }
    }
}

/*
 * Looks up UI strings by key in the UIPluginResources bundle, which is loaded once when the class
 * initializes. A missing key comes back wrapped in exclamation marks instead of raising an error.
 */
package com.adobe.flexbuilder.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME =
        "com.adobe.flexbuilder.ui.UIPluginResources"; //$NON-NLS-1$
    
    /**
     * If the bundle cannot be found during class initialization, the first use of Messages fails
     * with ExceptionInInitializerError.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);
    
    private Messages(){}
    
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key "title" gives "!title!". A null key is not caught here, because
            // getString throws NullPointerException for it.
            return '!'+key+'!';
        }
    }
}

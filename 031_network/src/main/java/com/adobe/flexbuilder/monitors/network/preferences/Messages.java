/*
 * Looks up localized text for the network monitor preference UI from one resource bundle, which is
 * loaded when the class is first used.
 */
package com.adobe.flexbuilder.monitors.network.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String        BUNDLE_NAME     = "com.adobe.flexbuilder.monitors.network.preferences.messages";        //$NON-NLS-1$
    
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    private Messages()
    {
    }
    
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key such as "x" comes back as "!x!", so the gap shows in the UI instead of
            // throwing.
            return '!' +key+ '!';
        }
    }
}

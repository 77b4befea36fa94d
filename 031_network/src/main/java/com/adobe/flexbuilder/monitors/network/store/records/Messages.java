/*
 * Looks up localized strings for the records package, such as the status labels and icon names in
 * INetmonRecord, from one resource bundle loaded when the class initializes.
 */
package com.adobe.flexbuilder.monitors.network.store.records;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{

    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.monitors.network.store.records.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    private Messages()
    {
    }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString( key );
        }
        catch (MissingResourceException e)
        {
            // A missing key yields the key between exclamation marks, e.g. "INetmonRecord.OK"
            // becomes "!INetmonRecord.OK!", so callers never get null.
            return '!' + key + '!';
        }
    }
}

/*
 * Looks up localized strings in one resource bundle that is loaded once, when the class
 * initializes. When a key is missing, the lookup logs the failure and returns the key itself. The
 * overloads that take arguments fill placeholders with MessageFormat. The MessageKey overloads use
 * the key's toString form as the bundle key.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.MessageKey;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static string resource lookup class.
 */
public class PlaceStringResources
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.services.webservice.StringResources"; //$NON-NLS-1$

    private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key)
    {
        try
        {
            // A null bundle short-circuits to the key, so callers always get a non-null string for
            // a non-null key.
            return (RESOURCE_BUNDLE != null) ? RESOURCE_BUNDLE.getString(key) :  key;
        }
        catch (MissingResourceException e)
        {
            // A missing key is logged and not rethrown; callers see the raw key text instead of an
            // exception.
            WEBServicePlugin.log(e.getMessage(), e);
            return key;
        }
    }

    public static String getString(String key, Object... arguments)
    {
    	// Formatting also runs on the fallback key, so a missing key with arguments is still
    	// passed through MessageFormat.
    	return MessageFormat.format(getString(key), arguments);
    }
    
    public static String getString(MessageKey key)
    {
    	return getString(key.toString());
    }

    public static String getString(MessageKey key, Object... arguments)
    {
    	return MessageFormat.format(getString(key.toString()), arguments);
    }
    
}

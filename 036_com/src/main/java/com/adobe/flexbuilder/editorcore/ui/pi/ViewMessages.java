package com.adobe.flexbuilder.editorcore.ui.pi;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * ViewMessages provides localizable messages for the Property views.
 */ 
public final class ViewMessages
{
    /**
     * The bundle name.
     */
    private static final String ourBundleName =
        "com.adobe.flexbuilder.editorcore.ui.pi.ViewMessages";
    
    /**
     * The one and only instance of {@link ResourceBundle}.
     */
    private static final ResourceBundle ourResourceBundle =
        ResourceBundle.getBundle(ourBundleName);
    
    /**
     * Returns the string having the given {@code key} from the resource bundle.
     *
     * @param key The key of the desired string
     * @return The string having the given {@code key}
     */
    static String getString(String key)
    {
    	// A key absent from the bundle never throws to the caller; the lookup falls back to a
    	// marked form of the key.
    	try
        {
            return ourResourceBundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            // The key is wrapped in exclamation marks, so "Foo.Bar" shows as "!Foo.Bar!" and a
            // missing entry stands out in the view.
            return '!' + key + '!';
        }
    }
}

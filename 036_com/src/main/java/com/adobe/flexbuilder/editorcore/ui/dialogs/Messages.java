/*
 * Looks up localized strings for the dialogs package from its own resource bundle, which is loaded
 * once when the class is initialized.
 */
package com.adobe.flexbuilder.editorcore.ui.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editorcore.ui.dialogs.messages"; //$NON-NLS-1$
    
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
            // For a missing key, returns the key between exclamation marks, e.g. "!Title!", so the
            // gap shows in the UI rather than throwing.
            return '!' + key + '!';
        }
    }
}

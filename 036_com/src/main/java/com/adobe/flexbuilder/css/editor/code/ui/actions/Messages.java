/*
 * Looks up this package's localized strings from a resource bundle that is loaded once, when the
 * class is initialized.
 */
package com.adobe.flexbuilder.css.editor.code.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.css.editor.code.ui.actions.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) 
    {
        try 
        {
            return RESOURCE_BUNDLE.getString(key);
        } 
        catch (MissingResourceException e) 
        {
            // A missing key returns the key wrapped in exclamation marks, so "ToggleComment.0"
            // becomes "!ToggleComment.0!". The label then shows the gap instead of throwing.
            return '!' + key + '!';
        }
    }	
}

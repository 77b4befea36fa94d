package com.adobe.flexbuilder.mxml.editor.views.inspector.attributes;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class so that we can pull default text strings for attribute warnings from the
 * MXMLAttributesMessages.properties file instead of hard coding them.
 */
public final class MXMLAttributesMessages
{
    // Private Data Members
    private static final String ourBundleName = "com.adobe.flexbuilder.mxml.editor.views.inspector.attributes.MXMLAttributesMessages"; //$NON-NLS-1$
    /**
     * The bundle is loaded once when the class initializes; if it cannot be found, class
     * initialization fails.
     */
    private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);
    
    /**
     * Returns translated string from the MXMLAttributesMessages.properties file.
     * 
     * @param inKey String key of the entry in the .properties file for which 
     *        translated text should be returned.
     * @return String containing the translated text.
     */
    static String getString(String inKey) {
        try {
            return ourResourceBundle.getString(inKey);
        } catch (MissingResourceException e) {
            // A missing key yields the key wrapped in exclamation marks, so the gap shows up in
            // the UI.
            return '!' + inKey + '!';
        }
     }
}

package com.adobe.flexbuilder.editors.common.editor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages related to the Flex Editor.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.common.editor.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Return the string related to the specified key from the resource bundle.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back as "!key!" and no exception is thrown.
            return '!' + key + '!';
        }
    }
    
    public static ResourceBundle getResourceBundle() {
    	return RESOURCE_BUNDLE;
    }
}

package com.adobe.flexbuilder.axis2.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the web service code generation (StringResources.properties beside this class).
 */
public class StringResources {
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.axis2.utils.StringResources"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key itself, so the key text appears as it is.
            return key;
        }
    }

    public static String getString(String key, Object... arguments) {
        // A missing key is still formatted, so any {0} in the key text is replaced by the
        // argument.
        return MessageFormat.format(getString(key), arguments);
    }
}

/*
 * Looks up strings in the StringResources bundle, which is loaded once when the class initialises.
 * A missing key is logged and the key itself is returned, so callers never get null. The varargs
 * overloads pass the result to MessageFormat, so "{0} failed" with "x" gives "x failed".
 */
package com.adobe.flexbuilder.DCDService;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.DCDService.StringResources"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        String str = null;
        try {
            str = (RESOURCE_BUNDLE != null ? RESOURCE_BUNDLE.getString(key) : key);
        } catch (MissingResourceException e) {
            DCDServicePlugin.log(e.getMessage(), e);
            return key;
        }
        return str;
    }

    public static String getString(String key, Object... arguments) {
        return MessageFormat.format(getString(key), arguments);
    }

    public static String getString(MessageKey key) {
        return getString(key.toString());
    }

    public static String getString(MessageKey key, Object... arguments) {
        return MessageFormat.format(getString(key.toString()), arguments);
    }
}

/*
 * Looks up localized strings in a resource bundle and can fill them in with MessageFormat
 * arguments.
 */
package com.adobe.flexbuilder.codemodel.internal.metadata;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.codemodel.internal.metadata.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class initializes; if getBundle cannot find the bundle it throws, and
     * the class fails to load.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE != null ? RESOURCE_BUNDLE.getString(key) : key;
        } catch (MissingResourceException e) {
            // A missing key is logged rather than thrown, so the caller gets the key text back.
            GlobalLog.log(e.getMessage(), e);
        }
        return key;
    }

    public static String getString(final String key, final Object... arguments) {
        // The looked-up text is a MessageFormat pattern, so "{0}" is replaced by arguments[0].
        return MessageFormat.format(getString(key), arguments);
    }
}

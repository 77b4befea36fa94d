package com.adobe.flexbuilder.debug.breakpoints;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized strings for breakpoint labels and errors.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.debug.breakpoints.messages"; //$NON-NLS-1$

    /**
     * Loaded when the class loads; a missing bundle makes the class fail to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * @param key
     * @return the string resource uniquely identified by the specified key. In
     *         the case of an invalid key, the string &quot;!&quot; is returned
     *         with the invalid key.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // The missing key is returned wrapped in '!' characters, so the missing text shows up
            // in the UI and no exception is thrown.
            return '!' + key + '!';
        }
    }
}

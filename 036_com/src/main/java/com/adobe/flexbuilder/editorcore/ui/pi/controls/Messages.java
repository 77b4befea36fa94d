/*
 * Looks up user-visible strings by key in the controls package bundle, which loads once when the
 * class initializes. A missing key comes back wrapped in exclamation marks, e.g.
 * "!FileChooser.Browse!", instead of throwing.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.controls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editorcore.ui.pi.controls.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

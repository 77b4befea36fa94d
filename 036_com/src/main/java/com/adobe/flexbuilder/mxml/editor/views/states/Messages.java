/*
 * Looks up UI strings by key in one resource bundle, which is loaded once when the class loads,
 * and falls back to a marked key when a lookup fails.
 */
package com.adobe.flexbuilder.mxml.editor.views.states;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.mxml.editor.views.states.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key such as Foo.Bar comes back as "!Foo.Bar!", so the gap shows up in the
            // UI text instead of throwing.
            return '!' + key + '!';
        }
    }
}

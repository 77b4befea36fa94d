/*
 * Looks up localized form strings in a resource bundle loaded once at class initialization; a
 * missing key yields the key wrapped in exclamation marks, such as "!FormSections.General!",
 * instead of throwing.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

final public class FormMessages {
    private static final String ourBundleName = "com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormMessages"; //$NON-NLS-1$
    private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);

    static String getString(String key) {

        try {
            return ourResourceBundle.getString(key);
        } catch (MissingResourceException e) {
            return new StringBuffer().append('!').append(key).append('!').toString();
        }

    }
}

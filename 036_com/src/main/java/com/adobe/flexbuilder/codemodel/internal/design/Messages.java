/*
 * Looks up this package's localized strings in the messages resource bundle, which is loaded once
 * when the class initializes.
 */
package com.adobe.flexbuilder.codemodel.internal.design;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.codemodel.internal.design.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key does not throw but yields the key between exclamation marks, e.g.
            // "Foo" becomes "!Foo!".
            return '!' + key + '!';
        }
    }
}

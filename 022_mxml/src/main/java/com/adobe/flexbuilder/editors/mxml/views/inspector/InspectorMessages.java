/*
 * Looks up inspector text by key in the InspectorMessages resource bundle, which is loaded once
 * when the class initializes.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class InspectorMessages
{

    private static final String ourBundleName = "com.adobe.flexbuilder.editors.mxml.views.inspector.InspectorMessages";

    private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);

    static String getString(String key)
    {
        try
        {
            return ourResourceBundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key returns the key between exclamation marks instead of throwing; for
            // example, Foo.Bar gives !Foo.Bar!.
            return new StringBuffer(String.valueOf('!')).append(key).append('!').toString();
        }
    }

}

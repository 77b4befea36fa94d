/*
 * Looks up localized wizard strings from a resource bundle that is loaded once when the class
 * initializes, and formats them with MessageFormat. Because format goes through getString, a
 * missing key still yields visible text instead of an exception.
 */
package com.adobe.flexbuilder.editors.css.ui.wizards;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CSSMessages
{

    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.css.ui.wizards.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.adobe.flexbuilder.editors.css.ui.wizards.messages");

    private CSSMessages()
    {
    }

    public static String getString(String s)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(s);
        }
        catch(MissingResourceException e)
        {
            // A missing key returns the key wrapped in exclamation marks, e.g. "Foo.Bar" gives
            // "!Foo.Bar!", so the gap shows up in the UI.
            return (new StringBuffer(String.valueOf('!'))).append(s).append('!').toString();
        }
    }

    public static String format(String s, Object args[])
    {
        return MessageFormat.format(getString(s), args);
    }

}

/*
 * Loads the bundle named after this class's fully qualified name once, at class initialization.
 * getString returns the localized string for a key, or the key wrapped in exclamation marks when
 * the key is missing, so foo becomes !foo!.
 */
package com.adobe.flexide.as.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ActionScriptMessages
{
  private static final String RESOURCE_BUNDLE = ActionScriptMessages.class.getName();

  private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

  private ActionScriptMessages()
  {
  }

  public static String getString(String key)
  {
    String message = null;
    try {
      message = fgResourceBundle.getString(key);
    } catch (MissingResourceException e) {
      message = "!" + key + "!";
    }
    return message;
  }

  public static ResourceBundle getResourceBundle()
  {
    return fgResourceBundle;
  }
}

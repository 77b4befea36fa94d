package com.adobe.flexbuilder.as.editor.ui.search;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    /* The resource bundle to use in this package. */
   private static final String BUNDLE_NAME = "com.adobe.flexbuilder.as.editor.ui.search.messages"; //$NON-NLS-1$
   private static final ResourceBundle RESOURCE_BUNDLE = 
	   ResourceBundle.getBundle(BUNDLE_NAME);

   private Messages()
   {
	   // never try to instantiate this
   }

   public static String getString(String key)
   {
      try
      {
         return RESOURCE_BUNDLE.getString(key);
      }
      catch (MissingResourceException e)
      {
         // A missing key comes back wrapped in exclamation marks, so it shows in the UI instead of
         // throwing.
         return '!' + key + '!';
      }
   }
}

package com.adobe.flexide.editorcore.ui.controls.colorpicker;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
* This class implements the private messages, and provides an interface to read messages
* from this private files.
*
*/
public class Messages
{
   private static final String BUNDLE_NAME = "com.adobe.flexide.editorcore.ui.controls.colorpicker.Messages"; //$NON-NLS-1$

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
         // A missing key comes back wrapped in exclamation marks instead of throwing, so a gap
         // shows up on screen rather than stopping the dialog.
         return '!' + key + '!';
      }
   }
}

/*
 * Maps each Eclipse build command to its builder name, so a list of commands can be compared or
 * shown as plain builder names.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.util.CollectionsUtil;

import org.eclipse.core.resources.ICommand;

class ProjectSettingsBuilderNameFunction
      implements CollectionsUtil.IMapFunction<ICommand, String>
   {
      /* (non-Javadoc)
       * @see com.adobe.flexbuilder.util.CollectionsUtil.IMapFunction#apply(java.lang.Object)
       */
      public String apply(ICommand input)
      {
         return input.getBuilderName();
      }
   }

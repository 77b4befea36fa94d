/*
 * Maps each property name to a localized lookahead description by formatting it into the
 * Validator.Lookahead.Property message, so expected properties can be listed in error text.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexide.fcproject.internal.FCProjectMessages;

class PropertyLookaheadNameFunction
      implements CollectionsUtil.IMapFunction<String, String>
   {
      /* (non-Javadoc)
       * @see com.adobe.flexbuilder.util.CollectionsUtil.IMapFunction#apply(java.lang.Object)
       */
      public String apply(String input)
      {
         return FCProjectMessages.format("Validator.Lookahead.Property", input);
      }
   }

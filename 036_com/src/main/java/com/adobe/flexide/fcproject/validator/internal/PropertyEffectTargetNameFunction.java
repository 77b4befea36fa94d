/*
 * Maps each MXML item to the user-facing text that FCProjectMessages produces for a design model
 * object, so a list of items can appear in a message as readable names.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexide.fcproject.internal.FCProjectMessages;

class PropertyEffectTargetNameFunction
      implements CollectionsUtil.IMapFunction<IMXMLItem, String>
   {
      /* (non-Javadoc)
       * @see com.adobe.flexbuilder.util.CollectionsUtil.IMapFunction#apply(java.lang.Object)
       */
      public String apply(IMXMLItem input)
      {
         return FCProjectMessages.designModelObjectToUserString(input);
      }
   }

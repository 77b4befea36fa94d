/*
 * Maps each MXML item to the same user-facing string that FCProjectMessages builds for design
 * model objects, turning a collection of items into names ready for a message.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexide.fcproject.internal.FCProjectMessages;

class TrackTargetLookaheadNameFunction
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

/*
 * Wraps each binding-target item of a mapped collection in a new BindingTargetInfo that also
 * points at the binding given to the constructor, so every result of one mapping shares that
 * binding.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexide.fcproject.validator.internal.Matchers.BindingTargetInfo;
import com.adobe.flexide.fcproject.validator.internal.Matchers.PropertyValueInfo;

class BindingTargetInfoFunction
      implements CollectionsUtil.IMapFunction<IMXMLItem, BindingTargetInfo>
   {
      private final PropertyValueInfo binding;
      
      BindingTargetInfoFunction(PropertyValueInfo binding)
      {
         this.binding = binding;
      }
      
      /* (non-Javadoc)
       * @see com.adobe.flexbuilder.util.CollectionsUtil.IMapFunction#apply(java.lang.Object)
       */
      public BindingTargetInfo apply(IMXMLItem input)
      {
         // Creates a new record on each call, so results never alias one another, even for the
         // same input item.
         BindingTargetInfo btInfo = new BindingTargetInfo();
         btInfo.bindingTarget = input;
         btInfo.propertyInfo = binding;
         
         return btInfo;
      }
   }

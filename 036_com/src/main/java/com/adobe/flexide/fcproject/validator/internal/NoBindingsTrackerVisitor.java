/*
 * Reports data bindings found in a design model, except on items the tracker lists as exceptions.
 * Every check runs after an item's children have been visited, so nested items are reported before
 * their parents. Bound property values and bound mixed content go to separate handler methods.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexide.fcproject.validator.internal.Matchers.NoBindingsExceptWhitelistTracker;

class NoBindingsTrackerVisitor
      implements IDesignModel.IDesignModelVisitor
   {
      private final NoBindingsExceptWhitelistTracker tracker;
      private final ValidationPass vp;
      
      NoBindingsTrackerVisitor(NoBindingsExceptWhitelistTracker tracker, ValidationPass vp)
      {
         this.tracker = tracker;
         this.vp = vp;
      }
      
      /* (non-Javadoc)
       * @see com.adobe.flexbuilder.designmodel.IDesignModel.IDesignModelVisitor#preVisit(com.adobe.flexbuilder.designmodel.IDesignItem)
       */
      public void preVisit(IDesignItem dobj)
      {
      }

      /* (non-Javadoc)
       * @see com.adobe.flexbuilder.designmodel.IDesignModel.IDesignModelVisitor#postVisit(com.adobe.flexbuilder.designmodel.IDesignItem)
       */
      public void postVisit(IDesignItem dobj)
      {
         // An excepted item is skipped only for itself; its children are checked on their own
         // visits.
         if (tracker.exceptions.contains(dobj))
            return;
         
         if (dobj instanceof IMXMLProperty)
         {
            IMXMLProperty property = (IMXMLProperty)dobj;
            
            Object bindingExpr = property.getValue();
            
            // Only string values are tested for a binding expression; values of any other type are
            // ignored.
            if (bindingExpr instanceof String)
            {
               if (DataBindingUtils.hasBinding((String)bindingExpr))
               {
                  tracker.handler.logUnexpectedBoundProperty(vp, property);
               }
            }
         }
         else if (dobj instanceof IMixedContentHost)
         {
            // Reached only for items that are not properties, so an item that is both kinds is
            // checked only as a property.
            IMixedContentHost mixedContentHost = (IMixedContentHost)dobj;
            
            if (DataBindingUtils.hasBinding(mixedContentHost))
               tracker.handler.logUnexpectedBoundMixedContent(vp, mixedContentHost);
         }
         
      }
      
   }

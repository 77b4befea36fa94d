/*
 * Reports id properties in a design model unless the tracker exempts them, either one item at a
 * time or as a whole subtree.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModel.IDesignModelVisitor2.VisitResult;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLProperty;
import com.adobe.flexide.fcproject.validator.internal.Matchers.NoIdsExcpeptWhitelistTracker;

class NoIdsTrackerVisitor
      implements IDesignModel.IDesignModelVisitor2
   {
      private final NoIdsExcpeptWhitelistTracker tracker;
      private final ValidationPass vp;
      
      NoIdsTrackerVisitor(NoIdsExcpeptWhitelistTracker tracker, ValidationPass vp)
      {
         this.tracker = tracker;
         this.vp = vp;
      }
      
      /* (non-Javadoc)
       * @see com.adobe.flexbuilder.designmodel.IDesignModel.IDesignModelVisitor2#visit(com.adobe.flexbuilder.designmodel.IDesignItem)
       */
      public VisitResult visit(IDesignItem dobj)
      {
         // A subtree exception drops the item and everything below it. The plain exceptions set
         // further down silences only that one id, and the walk still descends into its children.
         if (tracker.subtreeExceptions.contains(dobj))
            return VisitResult.SkipChildren;
         
         if (dobj instanceof IBaseMXMLProperty)
         {
            IBaseMXMLProperty property = (IBaseMXMLProperty)dobj;
            
            // The property name is compared case-sensitively, so only a name of exactly "id" is
            // reported.
            if ("id".equals(property.getPropertyName()))
            {
               if (!tracker.exceptions.contains(dobj))
                  tracker.handler.logUnexpectedId(vp, property);
            }
         }
         
         return VisitResult.Continue;
      }
      
      /**
       * Tells the traversal that this visitor does not want private tags.
       */
      public boolean wantPrivateTags()
      {
         return false;
      }
   }

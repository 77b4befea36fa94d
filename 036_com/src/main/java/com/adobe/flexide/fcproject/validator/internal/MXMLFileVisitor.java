/*
 * Walks a design model and runs the matcher's checkers on each item: mixed-content checkers on
 * mixed-content items and full-document property checkers on property holders. The first slot of a
 * shared one-element array carries a failure out of the walk. Once that slot is set, every later
 * item is skipped, and the caller can read the failure after the walk ends.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentItem;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexide.fcproject.validator.InternalException;
import com.adobe.flexide.fcproject.validator.internal.Matchers.MXMLFileMatcher;
import com.adobe.flexide.fcproject.validator.internal.Matchers.MixedContentChecker;
import com.adobe.flexide.fcproject.validator.internal.Matchers.PHPropertyChecker;

class MXMLFileVisitor
      implements IDesignModel.IDesignModelVisitor
   {
      private final MXMLFileMatcher matcher;
      /**
       * One-element array shared with the creator of this visitor; a non-null slot means a checker
       * failed, and later items then do no work.
       */
      private final Exception[] failure;
      private final ValidationPass vp;
      
      MXMLFileVisitor(MXMLFileMatcher matcher, Exception[] failure, ValidationPass vp)
      {
         this.matcher = matcher;
         this.failure = failure;
         this.vp = vp;
      }
      
      /* (non-Javadoc)
       * @see com.adobe.flexbuilder.designmodel.IDesignModel.IDesignModelVisitor#preVisit(com.adobe.flexbuilder.designmodel.IDesignItem)
       */
      public void preVisit(IDesignItem item)
      {
         if (failure[0] != null)
            return;
         
         // These checkers run outside any try block, so anything they throw leaves preVisit
         // uncaught and is not recorded in failure.
         if (item instanceof IMixedContentItem)
            for (MixedContentChecker checker : matcher.mixedContentCheckers)
               checker.check((IMixedContentItem)item, vp);
         
         if (item instanceof IPropertyHolder)
         {
            // a failing checker is recorded, the remaining checkers still run
            for (PHPropertyChecker prChecker : matcher.fullDocumentCheckers)
            {
               try
               {
                  prChecker.check((IPropertyHolder)item, vp);
               }
               catch (FatalValidationException fve)
               {
                  // When more than one checker fails on the same item, the last failure overwrites
                  // the earlier ones.
                  failure[0] = fve;
               }
               catch (InternalException ie)
               {
                  failure[0] = ie;
               }
            }
            
            return;
         }
      }
   
      /* (non-Javadoc)
       * @see com.adobe.flexbuilder.designmodel.IDesignModel.IDesignModelVisitor#postVisit(com.adobe.flexbuilder.designmodel.IDesignItem)
       */
      public void postVisit(IDesignItem item)
      {
      }
   }

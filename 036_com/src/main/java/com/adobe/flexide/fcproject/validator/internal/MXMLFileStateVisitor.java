/*
 * Runs the geometry compatibility check once per visited state of a stateful MXML model, and every
 * result goes to the single handler given at construction.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexide.fcproject.FCGeometryPropertyManager;
import com.adobe.flexide.fcproject.validator.internal.Matchers.MyHasCompatibleGeometryResultHandler;

class MXMLFileStateVisitor
      implements ModelUtils.ISimpleStateVisitor
   {
      private final IStatefulMXMLModel stModel;
      private final MyHasCompatibleGeometryResultHandler geomHandler;
      
      MXMLFileStateVisitor(IStatefulMXMLModel stModel, MyHasCompatibleGeometryResultHandler geomHandler)
      {
         this.stModel = stModel;
         this.geomHandler = geomHandler;
      }
      
      /* (non-Javadoc)
       * @see com.adobe.flexbuilder.mxmlmodel.ModelUtils.ISimpleStateVisitor#visit(java.lang.String)
       */
      public void visit(String state) throws ModelEditException
      {
         // The state name is not passed along. The check reads the model's current state, so each
         // visit checks whichever state the model is in at that moment, and any ModelEditException
         // propagates to the caller.
         FCGeometryPropertyManager.hasCompatibleGeometryInCurrentState(
               stModel, geomHandler);
      }
      

   }

/*
 * Supplies the dependency graph with MXML models taken from the current validation pass instead of
 * loading them itself, so the graph sees the same models the pass uses.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexide.fcproject.utils.VisualDefinitionDependencyGraph;

import org.eclipse.core.resources.IFile;

@SuppressWarnings("restriction")
class FlexBasedProjectGraph
      extends VisualDefinitionDependencyGraph
   {
      private final ValidationPass vp;

      FlexBasedProjectGraph(ValidationPass vp)
      {
         this.vp = vp;
      }
      
      /* (non-Javadoc)
       * @see com.adobe.flexide.fcproject.utils.VisualDefinitionDependencyGraph#getModel(org.eclipse.core.resources.IFile)
       */
      @SuppressWarnings("unchecked")
      protected IBaseMXMLModel getModel(IFile incFile)
      {
         // Throws ClassCastException if the pass returns a model that is not an IBaseMXMLModel.
         return (IBaseMXMLModel)vp.getDesignModel(incFile);
      }
   }

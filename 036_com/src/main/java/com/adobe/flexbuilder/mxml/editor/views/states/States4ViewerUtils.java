package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IContentHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Utility class to abstract away differences between the 3.0 and 4.0 versions of the stats view.
 * 
 */
public class States4ViewerUtils
{
	/** handle selection in the states pane for 4.0. If you select on a specific state,
	 * go to the specific state in the editor.
	 */	
	 public static void  handleSelection(IStatefulComponentInstance statefulRoot,
			 Object selItem, TreeViewer myTreeViewer,
			 IStatefulMXMLModel myStatefulModel) {
	 	// the 4.0 version doesn't allow selection on the root component.
		 if (selItem instanceof IState) {
			 // For 4.0, only IState selections change the viewed state. Any other selection leaves
			 // the viewed state as it is.
			 statefulRoot.setViewedState(((IState)selItem).getStateName());
		 } else {
			 IMXMLItem rootItem = myStatefulModel.getRoot();
			 if( rootItem instanceof IContentHolder){
					  IContentHolder root = (IContentHolder) myStatefulModel.getRoot();
					  // A non-state selection is logged only when the root has states. With no
					  // states, selecting the root is expected.
					  if (root.getArrayAccessor("states").size() != 0) { //$NON-NLS-1$
						  // error!!! only the root, or an IState is allowed
						  MXMLPlugin.log("StatesView: selection isn't the root tag or an IState", null); //$NON-NLS-1$					
					  }
			 }else if (rootItem instanceof IContainerInstance){
				 IContainerInstance root = (IContainerInstance) myStatefulModel.getRoot();
				 root.getArrayAccessor("states").size(); //$NON-NLS-1$
			 }
		 }		
	 }	
	 
	 public static void setFilter(TreeViewer myTreeViewer) {
		 // 4.0 filters the tree through StatesViewerFilter.
		 myTreeViewer.addFilter(new StatesViewerFilter());
	 }
	 
	 public static void refreshCurrentState(IBaseMXMLModel myModel,
			TreeViewer myTreeViewer, IState currentState) {
		 // select the active node in the treeviewer
		 if (currentState != null) {
		 		// select the given state
		 		myTreeViewer.setSelection(new StructuredSelection(currentState), true);
		 	} 
		}
	 
	 public static StatesViewLabelProvider createLabelProvider() {
		  // The false flag selects the 4.0 labelling. 3.0 passes true.
		  return new StatesViewLabelProvider(false);
	  }
}

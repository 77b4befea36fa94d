package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Utility class to abstract away differences between the 3.0 and 4.0 versions of the stats view.
 * 
 */
public class States3ViewerUtils
{

	/** handle selection in the states pane for 3.0. If you select "Base state" go to the base state in the editor.
	 * If you select on a specific state, go to the specific state in the editor.
	 */
	public static void  handleSelection(IStatefulComponentInstance statefulRoot, Object selItem,
			TreeViewer myTreeViewer, IStatefulMXMLModel myStatefulModel) {
		// the 3.0 version allows selection on the root component. It means go to the base
		// state.
		if (selItem instanceof IState) {
			// For 3.0 the tree's nodes are state names. Choosing the root component instance
			// passes null, which means the base state.
			statefulRoot.setViewedState(((IState)selItem).getStateName());
		} else if (selItem instanceof IComponentInstance) {
			// pass null is "go to base state"
			statefulRoot.setViewedState(null);				
		} else if (selItem != null) {
			MXMLPlugin.log("StatesView: selection isn't the root tag or an IState", null); //$NON-NLS-1$
		}
	}

	public static void setFilter(TreeViewer myTreeViewer) {
		 // 3.0 shows every node, so no filter is applied.
		 myTreeViewer.resetFilters();
	}
	
	public static void refreshCurrentState(IBaseMXMLModel myModel, TreeViewer myTreeViewer, IState currentState) {
			 // select the active node in the treeviewer
		 // with the 3.0 version, this means selecting the root tag if in the base state
		 	if (currentState == null) {
				// For 3.0, the base state (currentState == null) is shown by selecting the root
				// tag's node.
				myTreeViewer.setSelection(new StructuredSelection(dataToTreeNode(myModel.getRoot())), true);		 		
		 	} else {
		 		// else select the given state
		 		myTreeViewer.setSelection(new StructuredSelection(dataToTreeNode(currentState)), true);
		 	}
	}
	 
	/**
	 * This mapping must match the 3.0 tree's element types: states appear as their name strings,
	 * and the root component as itself.
	 */
	static Object dataToTreeNode(Object data) {
			assert data instanceof IState || (data instanceof IComponentInstance && ((IComponentInstance)data).getParent() == null);

			if (data instanceof IState) {
				// for flex 3 tree structure, labels are just Strings.
				return ((IState)data).getStateName();
			} else {
				return data;
			}

		}	
	
	 public static StatesViewLabelProvider createLabelProvider() {
		  return new StatesViewLabelProvider(true);
	  }
}

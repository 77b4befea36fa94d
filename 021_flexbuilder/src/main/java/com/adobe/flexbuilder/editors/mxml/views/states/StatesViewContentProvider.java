package com.adobe.flexbuilder.editors.mxml.views.states;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

class StatesViewContentProvider 
	implements ITreeContentProvider, IMXMLModelListener 
{

	// ---------------------------------------------------------------------------------------------------------------------------------- //
	// Instance variables						
	// ---------------------------------------------------------------------------------------------------------------------------------- //
	
	// Tree viewer we're attached to
	TreeViewer myViewer = null;
	
	// Model we're attached to
	IMXMLModel myModel = null;

	// ---------------------------------------------------------------------------------------------------------------------------------- //
	// IContentProvider implementation						
	// ---------------------------------------------------------------------------------------------------------------------------------- //
	
	// Required for ITreeContentProvider
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// If viewer isn't a tree, whine and exit
		if (!(viewer instanceof TreeViewer)) {
			// The provider refreshes through TreeViewer in modelChanged, so any other viewer type
			// is rejected at once.
			throw new IllegalArgumentException("StatesView: Tree content provider must be attached to a tree viewer");
		}
		// If newInput isn't an IMXMLModel, whine and exit (new input can be null)
		if (newInput != null && !(newInput instanceof IMXMLModel)) {
			throw new IllegalArgumentException("StatesView: Tree content provider must be attached to an IMXMLModel");
		}
		// Stop listening for changes to the old model
		if (myModel != null) myModel.removeModelListener(this);
		// Start listening for changes to the new model
		myViewer = (TreeViewer) viewer;
		myModel = (IMXMLModel) newInput;
		if (myModel != null) myModel.addModelListener(this);
	}

	// Cleanup when the tree view is disposed
	public void dispose() {
		// Remove the model listener
		if (myModel != null) myModel.removeModelListener(this);
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------- //
	// ITreeContentProvider implementation						
	// ---------------------------------------------------------------------------------------------------------------------------------- //

	// Required for ITreeContentProvider, returns the model element (the root instance of the model
	// that represents the component used in the MXML file)
	public Object[] getElements(Object inputElement) {
		// If inputElement is our IMXMLModel, return its root component
		if (inputElement instanceof IMXMLModel)  {
			assert inputElement == myModel;
			IComponentInstance root = StateUtils.getRootComponent(myModel);
			if (root != null) {
				// The single top element is always the root component, which stands for the base
				// state, and all states hang below it.
				return new Object[] { StatesView.dataToTreeNode(root) };
			} else {
				// Can only handle component files
				MXMLPlugin.warn("StatesView: getElements() called with an IMXMLModel with a non-component root", null);
			}
		} else if (inputElement != null) {
			// Whine if element isn't something we expect
			MXMLPlugin.warn("StatesView: getElements() called with something other than an IMXMLModel", null);
		}
		return new Object[0];
	}
	
	// Required for ITreeContentProvider, gets the parent of the given node
	public Object getParent(Object child) {
		// If no model or elements, return null
		if (myModel == null) return null;
		// The node is mapped back to data in the current model, so a node from an old model
		// becomes null and has no parent.
		child = StatesView.treeNodeToData(child, myModel);
		if (child instanceof IState) {
			IComponentInstance root = StateUtils.getRootComponent(myModel);
			String baseStateName = ((IState)child).getBasedOn();
			// A non-empty basedOn makes the parent the named state; null or empty means the state
			// derives from the base state, shown by the root node.
			if (baseStateName!=null && !baseStateName.equals("")) {
				if (root != null) {
					return StatesView.dataToTreeNode(root.getState(baseStateName));
				} else {
					// Can only handle component files
					MXMLPlugin.warn("StatesView: getElements() called with an IMXMLModel with a non-component root", null);
				}
			} else {
				// It's based on the base state so return the root component
				return StatesView.dataToTreeNode(root);
			}
		} else if (child instanceof IComponentInstance) {
			// Root element
			return null;
		} else {
			// Whine if element isn't what we expect and return null
			if (child != null) {
				MXMLPlugin.warn("StatesView: getParent() called with something other than a State", null);
				return null;
			}
		}
		return null;
	}
	
	// Required for ITreeContentProvider, gets the children of the given node (all states directly derived from the given state)
	public Object[] getChildren(Object parent) {
		// If no model or elements, return an empty array
		if (myModel == null) return new Object[0];			
		// Get the child states
		parent = StatesView.treeNodeToData(parent, myModel);
		// Stays null when no root exists or the parent is unrecognized, and an empty array is
		// returned then.
		IState[] childStates = (IState[]) null;
		if (parent instanceof IState) {
			IState parentState = (IState) parent;
			IComponentInstance root = StateUtils.getRootComponent(myModel);
			if (root != null) {
				childStates = root.getDerivedStates(parentState.getStateName());
			}
		} else if (parent instanceof IComponentInstance) {
			// If parent is the root component, its children are all IStates without basedOn
			childStates = ((IComponentInstance) parent).getDerivedStates("");
		} else {
			// This also runs for a null parent, such as a node from another model that
			// treeNodeToData dropped.
			MXMLPlugin.warn("StatesView: getChildren() called with something other than a State", null);
		}
		if (childStates!=null) {
			return StatesView.dataToSortedTreeNodes(childStates);
		} else {
			return new Object[0];
		}
	}
	
	// Required for ITreeContentProvider, indicates if the given node has children (true if there are states directly derived from the given one)
	public boolean hasChildren(Object parent) {
		// If no model or elements, return false
		if (myModel == null) return false;
		// Look for child states
		parent = StatesView.treeNodeToData(parent, myModel);
		if (parent instanceof IState) {
			IState parentState = (IState) parent;
			IComponentInstance root = StateUtils.getRootComponent(myModel);
			if (root != null) {
				// Has the same rule as getChildren, but checks the size only, without building or
				// sorting the nodes.
				IState[] children = root.getDerivedStates(parentState.getStateName());
				return children != null && children.length > 0;
			} else {
				// Can only handle component files
				MXMLPlugin.warn("StatesView: getElements() called with an IMXMLModel with a non-component root", null);
			}
		} else if (parent instanceof IComponentInstance) {
			// If parent is the root element, check for IStates with no basedOn
			IState[] children = ((IComponentInstance) parent).getDerivedStates("");
			return children != null && children.length > 0;
		} else {
			// If it's not a state then whine and return false
			MXMLPlugin.warn("StatesView: hasChildren() called with something other than an IComponentInstance or IState", null);
		}
		return false;
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------- //
	// IMXMLModelListener implementation						
	// ---------------------------------------------------------------------------------------------------------------------------------- //

	public void modelAboutToBeChanged(MXMLModelEvent e) {
	}

	/**
	 * This is registered on the model in inputChanged; StatesView also refreshes on its own
	 * listener, so one change can refresh the tree twice.
	 */
	public void modelChanged(MXMLModelEvent e) {
		// Just refresh the tree
		myViewer.refresh();
	}
}

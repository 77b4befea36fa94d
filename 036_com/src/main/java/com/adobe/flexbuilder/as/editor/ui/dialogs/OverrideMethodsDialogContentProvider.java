/*
 * Feeds a JFace tree viewer a two-level tree: the roots are the processor nodes handed to the
 * constructor, and each node's children are the array its getMethods returns.
 */
package com.adobe.flexbuilder.as.editor.ui.dialogs;

import com.adobe.flexbuilder.as.editor.core.OverrideMethodsProcessor;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class OverrideMethodsDialogContentProvider implements ITreeContentProvider {

	private OverrideMethodsProcessor.OverrideMethodsProcessorNode[] fAncestory;

	OverrideMethodsDialogContentProvider(
			OverrideMethodsProcessor.OverrideMethodsProcessorNode[] ancestory) {
		fAncestory = ancestory;
	}


	public Object[] getChildren(Object element) {
		if (element instanceof OverrideMethodsProcessor.OverrideMethodsProcessorNode) {
			return ((OverrideMethodsProcessor.OverrideMethodsProcessorNode)element).getMethods();
		}
		// Any other element, such as a method returned as a child, has no children and yields
		// null.
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof OverrideMethodsProcessor.OverrideMethodsProcessorNode) {
			// An empty methods array makes the node a leaf, so the viewer shows no expand arrow
			// for it.
			if (((OverrideMethodsProcessor.OverrideMethodsProcessorNode)element).getMethods().length > 0) {
				return true;
			}
		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
		// The same array passed to the constructor is returned whatever the input element is.
		return fAncestory;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}

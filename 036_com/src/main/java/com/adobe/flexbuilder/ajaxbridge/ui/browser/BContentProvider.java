package com.adobe.flexbuilder.ajaxbridge.ui.browser;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the export folder browser: the current project and, below it, the folders a bridge
 * may be written to (as BProject and BFolder filter them).
 */
public class BContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		// The workspace root shows only the project the bridge is made for.
		if (inputElement instanceof IWorkspaceRoot) {
			return new Object[] { AjaxBridge.getCurrentProject().getSource() };
		}
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		SAbstractNode node;
		// IProject is tested before IResource because every project is also a resource. The order
		// gives projects BProject's filtering.
		if (parentElement instanceof IProject) {
			node = new BProject((IResource)parentElement);
		} else if (parentElement instanceof IResource) {
			node = new BFolder((IResource)parentElement);
		} else {
			return new Object[0];
		}
		// The tree holds the children's source objects, so getParent and the next getChildren call
		// work on resources.
		SAbstractNode[] children = node.getChildren();
		Object[] result = new Object[children.length];
		for (int i = 0; i < children.length; i++) {
			result[i] = children[i].getSource();
		}
		return result;
	}

	public Object getParent(Object element) {
		if (element instanceof IResource) {
			return ((IResource)element).getParent();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		// This builds the whole child list, so children are computed here and again for display.
		return getChildren(element).length > 0;
	}

	public void dispose() {
		// nothing to free
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the content is read from the workspace each time
	}
}

/*
 * Wraps a design-model item found inside a file as a package-explorer node, and gives it a label,
 * a path, equality and a parent link. Subclasses supply the children, offset and length. The label
 * is whatever DesignItemLabelProvider returns for the wrapped item. The path joins labels up the
 * chain of parent contents and starts from the file's full path. updateDesignItem replaces the
 * item and the parent together, and the label, path and equality change with them.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerDesignModelOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemLabelProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public abstract class AbstractFlexPackageExplorerDesignModelOutlineContent implements IFlexPackageExplorerResource,
		IFlexPackageExplorerDesignModelOutlineContent {
	protected Object fDesignItem;
	protected Object[] fChildren = new Object[0];
	protected IFlexPackageExplorerDesignModelOutlineContent fParentContent;
	protected IFile fFile;

	public abstract boolean hasChildren();

	public abstract Object[] getChildren(boolean refresh);

	public abstract int getOffset();

	public abstract int getLength();

	public IFlexPackageExplorerDesignModelOutlineContent getParentContent() {
		return fParentContent;
	}

	/**
	 * Two nodes match when their path, label and length agree. The offset is not compared, so a
	 * node whose text only moved within the file still equals its earlier node.
	 */
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof AbstractFlexPackageExplorerDesignModelOutlineContent) {
			AbstractFlexPackageExplorerDesignModelOutlineContent oc = (AbstractFlexPackageExplorerDesignModelOutlineContent) obj;
			isEqual = (oc.getPath().equals(this.getPath())) && (oc.getLabel().equals(this.getLabel()))
					&& (this.getLength() == oc.getLength());
		}
		return isEqual;
	}

	public String getLabel() {
		return (new DesignItemLabelProvider()).getText(fDesignItem);
	}

	public IFile getFile() {
		return fFile;
	}

	public IResource getResource() {
		return fFile;
	}

	public String getType() {
		return null;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public Object getParent() {
		return fFile;
	}

	public IProject getProject() {
		return fFile.getProject();
	}

	public Object getDesignItem() {
		return fDesignItem;
	}

	public void updateDesignItem(Object item, IFlexPackageExplorerDesignModelOutlineContent parentItem) {
		fDesignItem = item;
		fParentContent = parentItem;
	}

	/**
	 * Recurses through the parent contents. For example, an item labelled b under a root item
	 * labelled a, in file /p/x.css, gives /p/x.css/a/b. At the root, fFile must be non-null.
	 */
	public String getPath() {
		if (fParentContent != null) {
			return fParentContent.getPath() + "/" + this.getLabel(); //$NON-NLS-1$
		}
		return fFile.getFullPath() + "/" + this.getLabel(); //$NON-NLS-1$	
	}

	public String toString() {
		return this.getPath();
	}
}

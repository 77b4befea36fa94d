/*
 * Feeds the filter dialog's tree viewer from filter tree content. Children come from
 * IFilterTreeContent elements, parents come from IFilterTreeNode elements, and the root is
 * whatever input the viewer was last given.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FlexPackageExplorerFilterContentProvider implements ITreeContentProvider {

	private IFilterTreeRoot fFilterTreeRoot;
	
	
	public Object[] getChildren(Object parentElement) {
		Object[] children = new Object[0];
		if( parentElement instanceof IFilterTreeContent )
		{
			children = ((IFilterTreeContent)parentElement).getChildren();
		}
		return children;
	}

	public Object getParent(Object element) {
		Object parent = null;
		if( element instanceof IFilterTreeNode )
		{
			parent = ((IFilterTreeNode)element).getParent();
		}
		else if( fFilterTreeRoot != null )
		{
			// Any element that is not a tree node reports the current input root as its parent.
			parent = fFilterTreeRoot;
		}
		return parent;
	}

	public boolean hasChildren(Object element) {
		// Unknown elements default to expandable, and getChildren then returns an empty array for
		// them.
		boolean hasChildren = true;
		if( element instanceof IFilterTreeNode )
		{
			hasChildren = ((IFilterTreeNode)element).hasChildren();
		}
		return hasChildren;
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fFilterTreeRoot = (IFilterTreeRoot)newInput;
	}

}

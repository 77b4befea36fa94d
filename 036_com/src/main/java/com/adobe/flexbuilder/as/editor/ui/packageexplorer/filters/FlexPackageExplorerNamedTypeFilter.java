package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

/*
 * Sub-type of the FlexPackageExplorerTypeFilter that additionally requires the element's
 * string form to equal the filter text.
 */
public class FlexPackageExplorerNamedTypeFilter extends FlexPackageExplorerTypeFilter {

	public FlexPackageExplorerNamedTypeFilter(Class<?> c, IFilterTreeNode parent, Image image, String text) {
		super(c, parent, image, text);
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		// The element's string form must equal the filter text exactly before the superclass check
		// is consulted. The element must not be null.
		if( element.toString().equals(fText) )
		{
			if( super.select(viewer, parentElement, element) )
			{
				return true;
			}
		} 
		return false;
	}
}

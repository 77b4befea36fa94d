/*
 * Package explorer filter that hides elements of one class whose label image matches its own, and
 * adds itself as a child of its parent in the filter tree.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorerLabelProvider;

import java.util.ArrayList;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class FlexPackageExplorerTypeFilter extends AbstractFlexPackageExplorerViewerFilter {

	protected Class<?> fClass;

	public FlexPackageExplorerTypeFilter(Class<?> clazz, IFilterTreeNode parent, Image image, String text) {
		fClass = clazz;
		fImage = image;
		fText = text;
		fParent = parent;
		fType = IFlexPackageExplorerViewerFilter.TYPE_TYPE_FILTER;
		fChildren = new ArrayList<IFilterTreeNode>();
		if(parent == null) {
			bIsFacade = true;
		} else {
			fParent.addChild(this);
		}
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		Image elementImage = new FlexPackageExplorerLabelProvider().getImage(element);
		// False (hide) only when fImage is set, the element is an fClass instance and its label
		// image equals fImage; a null fImage lets every element through.
		return !(fImage != null && fClass.isInstance(element) && fImage.equals(elementImage));
	}
}

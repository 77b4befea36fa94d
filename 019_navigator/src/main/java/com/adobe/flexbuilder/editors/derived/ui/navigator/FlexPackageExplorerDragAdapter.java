package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.views.navigator.NavigatorDragAdapter;

/**
 * Drag source of the package explorer: drags the resources behind the selected elements.
 */
public class FlexPackageExplorerDragAdapter extends NavigatorDragAdapter
{
	public FlexPackageExplorerDragAdapter(ISelectionProvider provider)
	{
		// This class adds nothing to NavigatorDragAdapter; it drags what the parent drags from
		// this provider.
		super(provider);
	}
}

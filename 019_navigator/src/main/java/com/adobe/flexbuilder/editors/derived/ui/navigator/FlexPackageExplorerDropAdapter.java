package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.views.navigator.NavigatorDropAdapter;

/**
 * Drop target of the package explorer: a drop onto a package explorer element goes to the
 * resource it stands for.
 */
public class FlexPackageExplorerDropAdapter extends NavigatorDropAdapter
{
	public FlexPackageExplorerDropAdapter(StructuredViewer viewer)
	{
		super(viewer);
	}

	protected Object getCurrentTarget()
	{
		// The target is mapped so the parent's drop logic sees the IResource.
		return toResource(super.getCurrentTarget());
	}

	public boolean validateDrop(Object target, int dragOperation, TransferData transferType)
	{
		// Validation maps the target the same way, so it agrees with the drop.
		return super.validateDrop(toResource(target), dragOperation, transferType);
	}

	private static Object toResource(Object target)
	{
		if (target instanceof IFlexPackageExplorerResource)
		{
			IResource resource = ((IFlexPackageExplorerResource)target).getResource();
			// An element with no resource stays as it is, and the parent decides.
			if (resource != null)
				return resource;
		}
		return target;
	}
}

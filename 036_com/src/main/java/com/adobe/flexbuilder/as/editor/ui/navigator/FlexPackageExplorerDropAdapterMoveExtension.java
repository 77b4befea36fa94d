/*
 * Drop adapter that turns move drops of movable package-explorer selections onto a folder or
 * project inside a source root into a package-aware move refactoring, and hands every other drop
 * to the base adapter. Each drop that moves something adds its target and the moved items' parent
 * folders to one set; callers read it with getAlteredContainers and reset it with
 * clearAlteredContainers, so the set keeps growing until cleared.
 */
package com.adobe.flexbuilder.as.editor.ui.navigator;

import com.adobe.flexbuilder.editors.derived.ui.navigator.FlexPackageExplorerDropAdapter;
import com.adobe.flexide.refactoring.core.PackageFolder;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.dnd.DND;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class FlexPackageExplorerDropAdapterMoveExtension extends FlexPackageExplorerDropAdapter
{
	/**
	 * Containers whose children were changed by moves since the last clearAlteredContainers: the
	 * drop targets and the folders the moved items came from.
	 */
	private final Set<IContainer> fAlteredContainers = new LinkedHashSet<IContainer>();

	public FlexPackageExplorerDropAdapterMoveExtension(StructuredViewer viewer)
	{
		super(viewer);
	}
	
	public boolean performDrop(Object data)
	{
		// Only move operations carrying a tree selection take the refactoring path; copies and
		// links go straight to the base adapter.
		if( (getCurrentOperation() == DND.DROP_MOVE || getCurrentOperation() == DND.DROP_TARGET_MOVE) && data instanceof TreeSelection)
		{
			TreeSelection sel = (TreeSelection)data;
			if(FlexPackageExplorerMoveAction.isSelectionMovable(sel))
			{
				Object targetObject = getCurrentTarget();
				if(targetObject instanceof IFolder || targetObject instanceof IProject)
				{
					IContainer targetFolder = (IContainer)targetObject;
					// form PackageFolder, if needed.
					PackageFolder target = new PackageFolder(targetFolder);
					// A folder with no source root falls through to the base adapter's plain
					// resource move.
					if(target.getSourceRoot() != null)
					{
						// Recorded before doMove, so the parents are read from the items as
						// selected, before the refactoring runs.
						recordAlteredContainers(sel, targetFolder);
						FlexPackageExplorerMoveAction.doMove(sel, target);
						// False is returned whatever doMove reports; the containers are already
						// recorded by this point.
						return false;
					}
				}
			}
		}
		
		boolean result = super.performDrop(data);
		// Only a successful base drop onto a container is recorded.
		if (result && data instanceof TreeSelection && getCurrentTarget() instanceof IContainer)
			recordAlteredContainers((TreeSelection)data, (IContainer)getCurrentTarget());
		return result;
	}

	/**
	 * @return the containers changed by moves since the last clear
	 */
	public Set<IContainer> getAlteredContainers()
	{
		// Returns the live set rather than a copy, so a later clear also empties what a caller
		// holds.
		return fAlteredContainers;
	}

	public void clearAlteredContainers()
	{
		fAlteredContainers.clear();
	}

	private void recordAlteredContainers(TreeSelection sel, IContainer target)
	{
		fAlteredContainers.add(target);
		for (Iterator<?> iter = sel.iterator(); iter.hasNext();)
		{
			Object next = iter.next();
			// Items that neither are nor adapt to a resource add only the target; the
			// LinkedHashSet keeps one entry per container in first-recorded order.
			IResource resource = next instanceof IResource ? (IResource)next
				: next instanceof IAdaptable ? ((IAdaptable)next).getAdapter(IResource.class) : null;
			if (resource != null && resource.getParent() != null)
				fAlteredContainers.add(resource.getParent());
		}
	}
}

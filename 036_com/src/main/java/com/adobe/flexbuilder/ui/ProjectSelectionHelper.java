package com.adobe.flexbuilder.ui;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class ProjectSelectionHelper {

	/**
	 * Instance update on FB package explorer selection change
	 */
	private static final PackageExplorerSelectionChangeListener instance;

	/**
	 * Last project selection, used if current selection is not valid
	 */
	private static IProject lastSelectedProject;

	/**
	 * Class static constructor
	 */
	static
	{
		instance = new PackageExplorerSelectionChangeListener();
	}
	
	/**
	 * Gets the selected project from the FB package explorer, then from the project explorer.
	 * If neither has a valid selection, returns the last stored selection.
	 * 
	 * @return IProject if it can find one
	 */
	public static IProject getCurrentSelectedProject()
	{
		IProject selectedProject = getSelectedProjectFromView("com.adobe.flexbuilder.packageexplorer");
		if (selectedProject == null)
		{
			selectedProject = getSelectedProjectFromView("org.eclipse.ui.navigator.ProjectExplorer");
		}

		if (selectedProject == null)
		{
			// The remembered project is only updated while the listener is registered on a viewer,
			// so this may still be null.
			selectedProject = lastSelectedProject;
		}

		return selectedProject;
	}
	
	/**
	 * Gets instance selection change listener for FB package explorer
	 * @return the shared selection change listener
	 */
	public static ISelectionChangedListener getSelectionChangeListener ()
	{
		// One shared listener for all callers, so every viewer it is attached to writes the same
		// lastSelectedProject.
		return instance;
	}

	/**
	 * Get the project of the single selected element in the view with the given viewId. Otherwise return
	 * null.
	 * 
	 * @param viewId
	 * @return IProject
	 */
	private static IProject getSelectedProjectFromView(String viewId)
	{
		IProject result = null;

		// This chain assumes an active window and page; it is meant to run on the UI thread while
		// the workbench is open.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewId);
		if (view != null)
		{
			ISelectionProvider selectionProvider = view.getSite().getSelectionProvider();
			ISelection selection = selectionProvider.getSelection();
			// Only a single-element TreeSelection counts; an empty or multiple selection, or a
			// non-tree selection, leaves the result null so the caller falls through to the next
			// view.
			if (selection != null && selection instanceof TreeSelection && ((TreeSelection) selection).size() == 1)
			{
				Object selectedObj = ((TreeSelection) selection).getFirstElement();
				if (selectedObj instanceof IResource)
				{
					IResource res = (IResource) selectedObj;
					// The project of a workspace root resource is null, so the result can still be
					// null here.
					result = res.getProject();
				}
				else if (selectedObj instanceof IFlexPackageExplorerResource)
				{
					// A package explorer element may have no backing resource; then no project is
					// taken from it.
					IResource res = ((IFlexPackageExplorerResource) selectedObj).getResource();
					if (res != null)
						result = res.getProject();
                }
			}
		}

		return result;
	}

	/**
	 * This listener updates the last selected project when the package explorer selection changes.
	 *
	 */
	static class PackageExplorerSelectionChangeListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			// The same single-element rule as getSelectedProjectFromView; any other selection
			// keeps the previous lastSelectedProject instead of clearing it.
			if (selection != null && selection instanceof TreeSelection && ((TreeSelection) selection).size() == 1)
			{
				Object selectedObj = ((TreeSelection) selection).getFirstElement();
				if (selectedObj instanceof IResource)
				{
					IResource res = (IResource) selectedObj;
					lastSelectedProject = res.getProject();
				}
				else if (selectedObj instanceof IFlexPackageExplorerResource)
				{
					IResource res = ((IFlexPackageExplorerResource) selectedObj).getResource();
					if (res != null)
						lastSelectedProject = res.getProject();
                }
			}
		}

	};
}

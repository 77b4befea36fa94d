package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.AbstractFlexPackageExplorerViewerFilter;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.FlexPackageExplorerFilterContentProvider;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.FlexPackageExplorerFilterPreferenceManager;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.IFilterTreeNode;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.ui.FlexPackageExplorerFilterDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ResourceWorkingSetFilter;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.ResourceNavigatorAction;

/**
 * Presents a dialog to let the user select the filters
 *
 */
public class FlexPackageExplorerFilterSelectionAction extends
		ResourceNavigatorAction
{
	/**
	 * Enabled from the start; run does not depend on any selection.
	 */
	public FlexPackageExplorerFilterSelectionAction(IResourceNavigator navigator, String label)
	{
		super(navigator, label);
		
		setEnabled(true);
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run()
	{
		FlexPackageExplorerFilterContentProvider contentProvider = new FlexPackageExplorerFilterContentProvider();
		// Minimal label provider: only filter tree nodes get text and an image, anything else gets
		// null, and it has no listeners.
		ILabelProvider labelProvider = new ILabelProvider() {

			public Image getImage(Object element)
			{				
				if (element instanceof IFilterTreeNode)
				{
					return ((IFilterTreeNode)element).getImage();
				}
				
				return null;
			}

			public String getText(Object element)
			{				
				if (element instanceof IFilterTreeNode)
				{
					return ((IFilterTreeNode)element).getText();
				}
				
				return null;
			}

			public void addListener(ILabelProviderListener listener)
			{
			}

			public void dispose()
			{
			}

			public boolean isLabelProperty(Object element, String property)
			{
				return false;
			}

			public void removeListener(ILabelProviderListener listener)
			{
			}
			
		};
		
		FlexPackageExplorerFilterDialog dlg = new FlexPackageExplorerFilterDialog(getShell(), contentProvider, labelProvider);
		dlg.setTitle(FlexPackageExplorerFilterDialog.FILTER_TITLE_MESSAGE);
		dlg.setMessage(FlexPackageExplorerFilterDialog.FILTER_MESSAGE);
		// The dialog opens with the filters currently enabled in the preferences already checked.
		dlg.setInitialCheckedElements(FlexPackageExplorerFilterPreferenceManager.getInstance().getEnabledFilters());
		
		dlg.open();
		
		// If the user selects ok, set all of filter objects in the
		// tree viewer of the FPE.
		if (dlg.getReturnCode() == Window.OK)
		{
			Object[] results = dlg.getResult();
			ResourceWorkingSetFilter workingSetFilter = getWorkingSetFilter();

			// Code to merge the working set filter from the existing filters
			// to the new filters we are setting.
			AbstractFlexPackageExplorerViewerFilter[] filters = new AbstractFlexPackageExplorerViewerFilter[results.length];
			// Every checked result must be an AbstractFlexPackageExplorerViewerFilter; any other
			// type makes the array copy throw ArrayStoreException.
			System.arraycopy(results, 0, filters, 0, results.length);
			ArrayList<ViewerFilter> allFilters = new ArrayList<ViewerFilter>();
			allFilters.addAll(Arrays.asList(filters));
			
			// The working set filter is not one of the dialog's filters, so it is carried over
			// separately to keep the working set in effect.
			if (workingSetFilter != null)
			{
				allFilters.add(workingSetFilter);
			}
			
			// Clear the existing filters before setting the new filter list.
			this.getNavigator().getViewer().setFilters(new ViewerFilter[0]); 
			// The viewer's filters are replaced, not added to, so filters the user unchecked are
			// dropped.
			this.getNavigator().getViewer().setFilters(allFilters.toArray(new ViewerFilter[0]));			
			
			// Inhibiting drawing while the table updates speeds things up and reduces flickering.
			Viewer viewer = getViewer();
			// Redraw is switched off only for the refresh and turned back on straight after it.
			viewer.getControl().setRedraw(false);			
			viewer.refresh();
			viewer.getControl().setRedraw(true);
		}

	}
	
	/**
	 * Returns the working set filter if its currently set, otherwise returns null.
	 * @return The WorkingSetFilter if present, else null
	 */
	private ResourceWorkingSetFilter getWorkingSetFilter()
	{
		// If more than one working set filter is installed, the last one wins.
		ResourceWorkingSetFilter workingSetFilter = null;
		
		ViewerFilter[] viewerFilters = getNavigator().getViewer().getFilters();
		
		// Find the working set filter
		for (ViewerFilter f : viewerFilters)
		{
			if (f instanceof ResourceWorkingSetFilter)
			{
				workingSetFilter = (ResourceWorkingSetFilter)f;
			}
		}
		
		return workingSetFilter;
	}

}

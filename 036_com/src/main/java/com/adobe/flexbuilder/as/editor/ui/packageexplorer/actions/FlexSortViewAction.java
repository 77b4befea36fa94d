/*
 * Installs a FlexResourceComparator with a fixed sort criterion on the navigator, both when the
 * action is built and each time it runs.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.SortViewAction;

public class FlexSortViewAction extends SortViewAction {
	
	private FlexResourceComparator fComparator;
	private int fSortCriteria;
	
	public FlexSortViewAction(IResourceNavigator navigator, int sortCriteria) {
		// The boolean tells the base sort action whether it represents sorting by type.
		super(navigator, sortCriteria == FlexResourceComparator.TYPE);
		
		fSortCriteria = sortCriteria;
		fComparator = new FlexResourceComparator(sortCriteria);
		// Building the action already replaces the navigator's comparator, so when several are
		// built the last one's criterion applies until one is run.
		navigator.setComparator(fComparator);
	}
	
	@Override
	public void run()
	{
		IResourceNavigator navigator = getNavigator();
		
		// recreate our comparator if it is missing, then reapply it
		if (fComparator == null)
		{
			fComparator = new FlexResourceComparator(fSortCriteria);
		}
		
		fComparator.setCriteria(fSortCriteria);
		navigator.setComparator(fComparator);
	}
}

/*
 * Toggles one subclass-supplied viewer filter on the outliner's tree as a check-box action. The
 * owning outliner must be set with setContentOutliner before the action runs. Each click goes
 * through runWithEvent, which adds or removes the filter depending on fIsFiltering, and both paths
 * refresh the tree while keeping its auto-expand level.
 */
package com.adobe.flexbuilder.editors.common.ui.outliner;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Event;

public abstract class AbstractFilterAction
    extends Action
{
    private AbstractFlexOutliner fOutliner;
    private ViewerFilter fFilter;
    private boolean fIsFiltering = false;
    
    public AbstractFilterAction(String actionName)
    {
        super(actionName, IAction.AS_CHECK_BOX);
        // The filter is fetched once here, before the subclass constructor body runs, so getFilter
        // must not rely on subclass fields; the same instance is later added and removed.
        fFilter = getFilter();
    }
    
    public abstract ViewerFilter getFilter();
    
    public void setContentOutliner(AbstractFlexOutliner outliner)
    {
        fOutliner = outliner;
    }
    
    public void run()
    {
        addFilter();
    }
    
    public void runWithEvent(Event event)
    {
        // A click adds the filter when it is off and removes it when it is on; run on its own only
        // ever adds.
        if (!fIsFiltering)
        {
            run();
        }
        else
        {
            removeFilter();
        }
    }
    
	/**
	 * Adds the filter to the tree viewer.
	 */
	public void addFilter()
    {
		if (fOutliner.getTreeViewer() != null)
        {
			ViewerFilter[] filters = fOutliner.getTreeViewer().getFilters();
			// This is an identity check: if this exact filter is already installed, return without
			// changing fIsFiltering.
			for (int i = 0; i < filters.length; i++)
				if (filters[i] == fFilter)
					return;
            
            int autoExpandLevel = fOutliner.getTreeViewer().getAutoExpandLevel();
            // Redraw is suspended across the filter change and the re-expansion so the tree
            // repaints once; for example, an auto-expand level of 3 is reapplied and the tree is
            // expanded to level 4.
            fOutliner.getTreeViewer().getTree().setRedraw(false);
			fOutliner.getTreeViewer().addFilter(fFilter);
            fOutliner.getTreeViewer().setAutoExpandLevel(autoExpandLevel);
            fOutliner.getTreeViewer().expandToLevel(autoExpandLevel+1);
            fOutliner.getTreeViewer().getTree().setRedraw(true);
            
            fIsFiltering = true;
		}
	}

	/**
	 * Removes the filter from the tree viewer.
	 */
	public void removeFilter()
    {
		if (fFilter != null)
        {
            int autoExpandLevel = fOutliner.getTreeViewer().getAutoExpandLevel();
            fOutliner.getTreeViewer().getTree().setRedraw(false);
			fOutliner.getTreeViewer().removeFilter(fFilter);
            fOutliner.getTreeViewer().setAutoExpandLevel(autoExpandLevel);
            fOutliner.getTreeViewer().expandToLevel(autoExpandLevel+1);
            fOutliner.getTreeViewer().getTree().setRedraw(true);
            
            fIsFiltering = false;
		}
	}
    
    public boolean isFiltering()
    {
        return fIsFiltering;
    }
}

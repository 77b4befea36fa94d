/*
 * Check-box action that switches the outliner's tree between a subclass's sorter and its default
 * sorter. runWithEvent alternates between the two on each click using fIsSorting. Both paths keep
 * the tree's auto-expand level and re-expand one level deeper with redraw suspended.
 * setContentOutliner must be called before the action runs.
 */
package com.adobe.flexbuilder.editors.common.ui.outliner;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.widgets.Event;

public abstract class AbstractSortAction
    extends Action
{
    private AbstractFlexOutliner fOutliner;
    private boolean fIsSorting = false;
    
    public AbstractSortAction(String actionName)
    {
        super(actionName, IAction.AS_CHECK_BOX);
    }
    
    public abstract ViewerSorter getSorter();
    public abstract ViewerSorter getDefaultSorter();
    
    public void setContentOutliner(AbstractFlexOutliner outliner)
    {
        fOutliner = outliner;
    }
    
    public void run()
    {
        // This only adds the sorter; the toggling happens in runWithEvent.
        addSorter();
    }
    
    public void runWithEvent(Event event)
    {
        if (!fIsSorting)
        {
            run();
        }
        else
        {
            removeSorter();
        }
    }

	/**
	 * Adds the sorter to the tree viewer.
	 */
	public void addSorter()
    {
		// When no viewer exists yet, nothing changes and fIsSorting keeps its value.
		if (fOutliner.getTreeViewer() != null)
        {
			int autoExpandLevel = fOutliner.getTreeViewer().getAutoExpandLevel();
			fOutliner.getTreeViewer().getTree().setRedraw(false);
			fOutliner.getTreeViewer().setSorter(getSorter());
			fOutliner.getTreeViewer().setAutoExpandLevel(autoExpandLevel);
			fOutliner.getTreeViewer().expandToLevel(autoExpandLevel + 1);
			fOutliner.getTreeViewer().getTree().setRedraw(true);

            fIsSorting = true;
        }
    }
    
     /**
	 * Restores the default sorter on the tree viewer.
	 */
	public void removeSorter()
    {
		if (fOutliner.getTreeViewer() != null)
        {	
			int autoExpandLevel = fOutliner.getTreeViewer().getAutoExpandLevel();
			fOutliner.getTreeViewer().getTree().setRedraw(false);
			// Turning sorting off installs getDefaultSorter rather than clearing the sorter, so
			// the tree keeps a defined order.
			fOutliner.getTreeViewer().setSorter(getDefaultSorter());
			fOutliner.getTreeViewer().setAutoExpandLevel(autoExpandLevel);
			fOutliner.getTreeViewer().expandToLevel(autoExpandLevel + 1);
			fOutliner.getTreeViewer().getTree().setRedraw(true);
            
            fIsSorting = false;
		}
	}
    
    public boolean isSorting()
    {
        return fIsSorting;
    }
}

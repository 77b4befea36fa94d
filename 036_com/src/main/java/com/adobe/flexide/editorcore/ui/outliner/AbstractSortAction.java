package com.adobe.flexide.editorcore.ui.outliner;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Abstract class for adding sorting behaviours to the tree viewer.
 * Subclasses must provide the sorter to add and the default sorter
 * used when sorting is removed.
 */
abstract public class AbstractSortAction extends AbstractStatefulAction
{
	public AbstractSortAction(String label) {
		super(label, AS_CHECK_BOX);
	}
	
	/**
	 * Sets the outliner for the action to work with
	 * @param outliner
	 */
	public void setContentOutliner(AbstractFlexOutliner outliner) {
		fOutliner = outliner;
	}
	
	/**
	 * Sorts or removes the sorting based on isChecked
	 */
	public void run() {
		if (isChecked()) {
			addSorter();
		} else {
			removeSorter();
		}
	}
	
	/**
	 * Returns the sorter wanted in the outliner
	 * @return
	 */
	abstract public ViewerSorter getSorter();
	
	/**
	 * Returns a sorter which represents no sorting
	 * @return
	 */
	abstract public ViewerSorter getDefaultSorter();
	
	/**
	 * Adds the sorter to the tree viewer
	 */
	public void addSorter() {
		// setContentOutliner must be called first. The expand level is kept across the sorter
		// change, as in the filter action.
		if (!fIsSorting && fOutliner.getTreeViewer() != null) {
			int filterLevel = fOutliner.getTreeViewer().getAutoExpandLevel();
			fOutliner.getTreeViewer().getTree().setRedraw(false);
			fOutliner.getTreeViewer().setSorter(getSorter());
			fOutliner.getTreeViewer().setAutoExpandLevel(filterLevel);
			fOutliner.getTreeViewer().expandToLevel(filterLevel+1);
			fOutliner.getTreeViewer().getTree().setRedraw(true);
			fIsSorting=true;			
		}
	}
	
	/**
	 * Removes the sorter from the tree viewer
	 */
	public void removeSorter() {
		if( fIsSorting && fOutliner.getTreeViewer() != null )
		{
			int filterLevel = fOutliner.getTreeViewer().getAutoExpandLevel();
			fOutliner.getTreeViewer().getTree().setRedraw(false);
			// Removing sorting installs the default sorter instead of null.
			fOutliner.getTreeViewer().setSorter( getDefaultSorter() );
			fOutliner.getTreeViewer().setAutoExpandLevel(filterLevel);
			fOutliner.getTreeViewer().expandToLevel(filterLevel+1);
			fOutliner.getTreeViewer().getTree().setRedraw(true);
			fIsSorting = false;				
		}
	}
	
	public boolean isSorting() {
		return fIsSorting;
	}
	
	protected AbstractFlexOutliner fOutliner;
	/**
	 * Protected so subclasses can read or reset the sorting state.
	 */
	protected boolean fIsSorting = false;
}

package com.adobe.flexide.editorcore.ui.outliner;

import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Class for filtering out elements from the outline.
 * Subclasses must provide actual filter.
 */
public abstract class AbstractFilterAction extends AbstractStatefulAction
{
	/**
	 * Constructor
	 * @param name The name of this action.
	 */
	public AbstractFilterAction(String name) {
		super(name, AS_CHECK_BOX);
		// Calls the abstract getFilter during construction, before subclass fields are
		// initialized, so an implementation must not depend on its own fields.
		fFilter = getFilter();
	}
	
	public void setContentOutliner(AbstractFlexOutliner outliner) {
		fOutliner = outliner;
	}
	
	public void run() {
		if (isChecked()) {
			addFilter();
		} else {
			removeFilter();
		}
	}
	
	/**
	 * The filter to enable when running this action.
	 */
	public abstract ViewerFilter getFilter();

	/**
	 * Enables filtering
	 */
	public void addFilter() {
		// setContentOutliner must be called before this, or the outliner access throws.
		if (!fIsFiltering && fOutliner.getTreeViewer() != null) {
			ViewerFilter[] filters = fOutliner.getTreeViewer().getFilters();
			for (int i = 0; i < filters.length; ++i) {
				// Another action may already have added the same filter instance; adding it twice
				// is skipped.
				if (filters[i] == fFilter) {
					return;
				}
			}
			
			// record the current auto-expand level...
			int filterLevel = fOutliner.getTreeViewer().getAutoExpandLevel();
			// Redraw stays off while the filter is applied and the tree re-expanded to avoid
			// flicker.
			fOutliner.getTreeViewer().getTree().setRedraw(false);
			fOutliner.getTreeViewer().addFilter(fFilter);
			fOutliner.getTreeViewer().setAutoExpandLevel(filterLevel);
			// The expand level is captured first and reapplied, because adding a filter refreshes
			// the tree; expanding one level further keeps the tree as open as before.
			fOutliner.getTreeViewer().expandToLevel(filterLevel+1);
			fOutliner.getTreeViewer().getTree().setRedraw(true);
			
			fIsFiltering = true;
		}
	}
	
	/**
	 * Removes the filter from the tree viewer
	 */
	public void removeFilter() {
		// Only undoes a filter this action itself added.
		if( fIsFiltering && fFilter != null && fOutliner.getTreeViewer() != null ) {
			// record the current auto-expand level...
			int filterLevel = fOutliner.getTreeViewer().getAutoExpandLevel();
			fOutliner.getTreeViewer().getTree().setRedraw(false);
			fOutliner.getTreeViewer().removeFilter( fFilter );
			fOutliner.getTreeViewer().setAutoExpandLevel(filterLevel);
			fOutliner.getTreeViewer().expandToLevel(filterLevel+1);
			fOutliner.getTreeViewer().getTree().setRedraw(true);
			
			fIsFiltering = false;				
		}
	}
	
	public boolean isFiltering() {
		return fIsFiltering;
	}
	
	/**
	 * The content outliner this action applies to.
	 */
	private AbstractFlexOutliner fOutliner;
	/**
	 * The filter object to add.
	 */
	private ViewerFilter fFilter;
	/**
	 * The state of the filtering
	 */
	private boolean fIsFiltering = false;
}

package com.adobe.flexbuilder.dcrad.views;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Tree viewer that ignores selection events for missing or disposed items,
 * exposes a lookup of tree items for elements and can defer refreshes.
 */
public class ServiceTreeViewer extends TreeViewer
{
	private boolean fDeferRefresh = false;	

	ServiceTreeViewer(Composite comp, int i) 
	{
		super(comp, i);
	}

	/**
	 * On Mac OS X the first selected tree item is checked instead of the event item.
	 * Events whose item is missing or disposed are ignored.
	 */
	protected void handleSelect(SelectionEvent event) 
	{
		Object eventItem = event.item;
		
		// On Mac OS X the event item may not match the selection, so the first selected item takes
		// its place. The event itself is still passed on unchanged.
		if (Platform.getOS().equals(Platform.OS_MACOSX))
		{
			Tree tree = this.getTree();
			TreeItem[] items = tree.getSelection();
			if (items.length > 0) 
			{
				eventItem = items[0];
			}
			
		}
		
		// This skips events whose item is gone or disposed, so the superclass never handles them.
		if (((Widget)eventItem) == null || ((Widget)eventItem).isDisposed() ) {
			return;
		}

		super.handleSelect(event);
	}

	public boolean contains(Object element) 
	{
        if (super.doFindItem(element) != null) {
            return true;
        }
        return false;
    }
			
	public void setDeferRefresh (boolean bDeferRefresh) {
		fDeferRefresh = bDeferRefresh;
	}
	
	/**
	 * Skips the refresh while refreshes are deferred.
	 */
	public void refresh(Object element) {
		// A refresh requested while deferring is dropped, not queued, so the caller must refresh
		// again after turning deferring off.
		if (!fDeferRefresh)
			super.refresh(element);
	}
}

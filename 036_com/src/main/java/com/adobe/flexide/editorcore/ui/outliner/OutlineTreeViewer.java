package com.adobe.flexide.editorcore.ui.outliner;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Outline tree viewer that can defer refreshes and reveals selected source
 * elements in the editor's code view.
 */
public class OutlineTreeViewer extends TreeViewer
{
	private AbstractFlexOutliner fOutliner;
	private boolean fDeferRefresh = false;
	
	/**
	 * The default constructor.
	 * 
	 * @param tree
	 *            tree on which `this' content outline will be set.
	 */
	OutlineTreeViewer(AbstractFlexOutliner outliner, Composite tree, int style)
	{
		super(tree, style);
		fOutliner = outliner;
	}
	
	/**
	 * Tree elements with source ranges reveal that range in the code view rather than taking the
	 * default selection handling.
	 */
	protected void handleSelect(SelectionEvent event)
    {
        Object eventItem = event.item;

		// On Carbon, the selected tree item is used in place of the event item.
		if (Platform.getOS().equals("macosx") && Platform.getWS().equals("carbon"))
		{
		    // On Carbon, use the tree's current selection rather than the event item.
		    TreeItem [] selectedItem = this.getTree().getSelection();
		    if (selectedItem.length > 0)
		    {
		        eventItem = selectedItem[0];
		    }
		}
		// Events for disposed items are ignored.
		if (eventItem != null && !((Widget)eventItem).isDisposed())
        {
		    Object data = ((Widget)eventItem).getData();
			
            if (data instanceof TreeElement)
            {
				TreeElement elm = (TreeElement) data;

				if (fOutliner.fEditor != null)
				{
   					fOutliner.fEditor.selectAndRevealInCodeView(elm.offset, elm.length);
   					return;
				}				
            }
            super.handleSelect(event);
		}
	}
    
    /**
     * True only if the viewer has already made a widget for the element; collapsed, unbuilt nodes
     * count as absent.
     */
    public boolean contains(Object object)
	{
		if (doFindItem(object) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
    public void setDeferRefresh(boolean defer) {
    	fDeferRefresh = defer;
    }

    /**
     * While refresh is deferred, single-element refreshes are dropped, not queued; the caller must
     * refresh afterwards.
     */
    @Override
	public void refresh(final Object element)
    {
    	if (!fDeferRefresh)
    		this.preservingSelection(new Runnable() { public void run() {OutlineTreeViewer.this.internalRefresh(element);} } );
    }

}

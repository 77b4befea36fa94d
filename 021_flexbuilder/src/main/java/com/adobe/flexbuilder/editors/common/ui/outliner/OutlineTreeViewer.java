/*
 * Extends TreeViewer for the outline so that selecting a TreeElement reveals its offset and length
 * in the editor's code view. Refreshes of single elements can be switched off with
 * setDeferRefresh. contains reports whether an element currently has a tree item.
 */
package com.adobe.flexbuilder.editors.common.ui.outliner;


import com.adobe.flexide.editorcore.ui.outliner.TreeElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class OutlineTreeViewer
    extends TreeViewer
{
    private AbstractFlexOutliner fOutliner;
    private boolean fDeferRefresh = false;
    
    OutlineTreeViewer(AbstractFlexOutliner outliner, Composite parent, int style)
    {
        super(parent, style);
        fOutliner = outliner;
    }
    
    protected void handleSelect(SelectionEvent event)
	{
        Object item = event.item;
        
        // see if we running on a mac and if the event is actually correct.
        if (Platform.getOS().equals(Platform.OS_MACOSX))
        {
            TreeItem[] items = ((Tree)getControl()).getSelection();
            if (items.length > 0)
            {
                item = items[0];
            }
        }
        
        if (item == null || ((Widget)item).isDisposed())
            return;
        
        Object data = ((Widget)item).getData();
    
        if ( data instanceof TreeElement ) 
        {
            TreeElement elm = (TreeElement)data;
						
			if ( fOutliner.fEditor != null )
			{				
				fOutliner.fEditor.selectAndRevealInCodeView( elm.offset, elm.length );				
                // Returning here skips super.handleSelect, so the viewer's selection listeners are
                // not notified for TreeElement items while an editor is attached.
                return;
			}	
        }
        
        super.handleSelect(event);
    }	
    
    public boolean contains(Object object)
    {
        if (doFindItem(object)!= null)
            return true;
        
        return false;
    }
    
    public void setDeferRefresh(boolean defer)
    {
        fDeferRefresh = defer;
    }
    
	public void refresh(final Object element)
    {
        // Calls made while deferring are dropped, not queued, so whoever clears the flag must
        // refresh if the tree has to catch up; only this refresh overload is gated.
        if (fDeferRefresh)
            return;

		preservingSelection(new Runnable() 
        {
			public void run() 
            {
				internalRefresh(element);
			}
		});
	}
}

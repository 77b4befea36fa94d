/*
 * Builds the outline page for the CSS editor: the tree shows the editor's CSS model through
 * CSSContentProvider, DesignItemLabelProvider supplies the labels, and CSSItemOutlineUpdater keeps
 * the tree in step with model events. createControl adds New Style and Delete Style actions to the
 * view menu and maps the Delete key to the delete action. Both actions exist only after
 * createControl has run. getInput falls back to a plain Object, which the content provider turns
 * into an empty tree.
 */
package com.adobe.flexbuilder.editors.css.ui.outliner;

import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemLabelProvider;
import com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutlineUpdater;
import com.adobe.flexbuilder.editors.css.CSSEditor;
import com.adobe.flexbuilder.editors.css.ui.actions.DeleteStyleAction;
import com.adobe.flexbuilder.editors.css.ui.actions.NewStyleAction;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;

public class CSSOutliner extends AbstractFlexOutliner
{
    /**
     * Created by the field initializer, so getUpdater returns this same instance both before and
     * after createControl.
     */
    private CSSItemOutlineUpdater myUpdater = new CSSItemOutlineUpdater(this);
    
    private NewStyleAction  fNewStyleAction;
    private DeleteStyleAction  fDeleteStyleAction;
    
	public CSSOutliner(IFlexEditor iEditor) 
	{
		super(iEditor);
	}

	public ITreeContentProvider getContentProvider()
	{			
		return new CSSContentProvider();
	}
	
	public void createControl(Composite parent)
	{
		super.createControl(parent);
		
	    // The actions must exist before they go into the menu and before the key listener can run
	    // the delete action.
	    createNewStyleAction();
        createDeleteStyleAction();
        
    	IActionBars actionBars = getSite().getActionBars();
    	actionBars.getMenuManager().add(fNewStyleAction); 
        actionBars.getMenuManager().add(fDeleteStyleAction); 
        
        getControl().addKeyListener(new OutlineKeyListener());
        
        
		// Runs last, once the tree control exists, so the outline matches the editor's current
		// selection.
		myUpdater.syncSelection();
	}
	
	public void selectionChanged(SelectionChangedEvent event) 
	{
		super.selectionChanged( event);
		
        // Guards selection events that arrive before createControl has created the action.
        if (fDeleteStyleAction != null)
			fDeleteStyleAction.setEnabled(fDeleteStyleAction.isEnabled());
	}
	
	private class OutlineKeyListener extends KeyAdapter 
	{
	    public void keyPressed(KeyEvent e) 
	    {
	        if (e.keyCode == SWT.DEL)
	            fDeleteStyleAction.run();
	    }
	}    
	
	private void createDeleteStyleAction()
    {        
        fDeleteStyleAction = new DeleteStyleAction();
        fDeleteStyleAction.setEnabled(true);
        fDeleteStyleAction.setToolTipText("Delete Style");
        fDeleteStyleAction.setText("Delete Style");
    }

	private void createNewStyleAction()
    {        
        fNewStyleAction = new NewStyleAction();
        fNewStyleAction.setEnabled(true);
        fNewStyleAction.setToolTipText("Create New Style");
        fNewStyleAction.setText("New Style");
    }

	public Object getInput() 
	{
        // An expired product check or an editor that is not a CSSEditor gives a placeholder input,
        // which CSSContentProvider shows as an empty tree.
        if (ASNBridge.getDefault().isFlexBuilderExpired() ||
                !(fEditor instanceof CSSEditor))
            return new Object();
        
        try 
        {
            return ((CSSEditor) fEditor).getModel();
        } 
        catch (Exception e)
        {
            // irrecoverable error; just return pretty invalid object
            return new Object();
        }
	}

	public ILabelProvider getLabelProvider() 
	{			
		return new DesignItemLabelProvider();
	}

	public IFlexOutlineUpdater getUpdater() 
	{
		return myUpdater;
	}
	
}

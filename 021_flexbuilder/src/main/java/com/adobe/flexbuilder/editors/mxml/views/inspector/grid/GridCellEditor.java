/*
 * Base for the grid's cell editors. It keeps the grid's traverse listener, and through
 * setEditControl it routes Tab and Shift+Tab on a subclass's edit control to that listener, while
 * Escape and Return are left to the control's key handling.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import com.adobe.flexbuilder.editors.mxml.views.inspector.view.PropertiesView;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class GridCellEditor extends CellEditor 
{
	TraverseListener myTabListener;

	public GridCellEditor(Composite inCellEditorContainer, TraverseListener inTraverser)
	{
		super(inCellEditorContainer);
		// Assigned after super(), which has already built the control; the traverse listener reads
		// it only when a key is traversed.
		myTabListener = inTraverser;
	}
	
	/**
	 * Switches the properties view's edit actions to the form actions, if available.
	 */
	protected void doSetFocus() 
	{
		if (PropertiesView.getEditorActions() != null)
			PropertiesView.getEditorActions().useFormActions();
	}
	
	protected void setEditControl(Control inEditControl)
	{
		inEditControl.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e)
			{
				if(e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN)
				{
					// Vetoing traversal delivers the key to the control as a normal key event,
					// where keyReleaseOccured handles it.
					e.doit = false;
				}
				else if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
				{
					myTabListener.keyTraversed(e);
					// Traversal is marked done with no focus move, so only the grid's listener
					// decides the next cell.
					e.detail = SWT.TRAVERSE_NONE;
					e.doit = true;
				}
			}
		});
	}
}

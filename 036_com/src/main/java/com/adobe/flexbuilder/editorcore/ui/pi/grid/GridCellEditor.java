/*
 * Base JFace cell editor for the grid, holding a tab listener and a focus listener supplied by the
 * owner; subclasses call setEditControl on their editing widget so that tab keys are sent to the
 * tab listener instead of moving focus the usual SWT way.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public abstract class GridCellEditor extends CellEditor
{
	TraverseListener myTabListener;
	
	Listener mySetFocusListener;
	
	/**
	 *  Easy way to tell if we're running Eclipse-on-Cocoa
	 */
	protected static final boolean isCocoa = Platform.getOS().equals(Platform.OS_MACOSX) && !Platform.getWS().equals(Platform.WS_CARBON);
	
	public GridCellEditor(Composite inParent, TraverseListener inTraverser, Listener inSetFocusListener)
	{
		super(inParent);
		myTabListener = inTraverser;
		mySetFocusListener = inSetFocusListener;
	}

	protected void doSetFocus()
	{
		// The listener gets a null event, so any listener passed in must not read the event.
		if (mySetFocusListener != null)
			mySetFocusListener.handleEvent(null);
	}

	/**
	 * Hooks traversal on the editor control: escape and return traversal
	 * are suppressed, tab traversal is passed on to the tab listener.
	 */
	protected void setEditControl(Control inControl)
	{
		inControl.addTraverseListener(new TraverseListener()
		{
			public void keyTraversed(TraverseEvent e)
			{
				if ((e.detail == SWT.TRAVERSE_ESCAPE) || (e.detail == SWT.TRAVERSE_RETURN))
				{
					// Cancelling the traversal leaves Escape and Return with the control as
					// ordinary key events, which the subclasses' key handling then processes.
					e.doit = false;
				}
				else if ((e.detail == SWT.TRAVERSE_TAB_NEXT) || (e.detail == SWT.TRAVERSE_TAB_PREVIOUS))
				{
					myTabListener.keyTraversed(e);
					// After the tab listener has run, detail NONE with doit true makes SWT do no
					// focus move of its own and consumes the key.
					e.detail = SWT.TRAVERSE_NONE;
					e.doit = true;
				}
			}
		});
	}
}

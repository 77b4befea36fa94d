package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * A cell editor for the events column
 */
public class EventCellEditor extends StringWithActionCellEditor 
{

	/**
	 * Create a cell editor for editing events
	 * 
	 * @param parent  The parent whose style the control will use
	 * @param inTraverser  The traversal listener for traversal events
	 * @param inSetFocusListener  Whenever focus is set, this listener will be 
	 * notified
	 * 
	 */
	public EventCellEditor(Composite parent, TraverseListener inTraverser,
			Listener inSetFocusListener) 
	{
		// Behaviour comes from StringWithActionCellEditor; this class only supplies the action
		// icon.
		super(parent, inTraverser, inSetFocusListener);
	}

	@Override
	protected Image getActionImage() 
	{
		// The icon is looked up by file name in FlexImageDatabase.
		return FlexImageDatabase.get("P_EventHandlerCreate_Sm_N.png"); //$NON-NLS-1$
	}

}

package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexide.as.core.ui.outliner.QuickActionScriptOutlineDialog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;

/**
 * This action display a quick outliner to navigate within a file
 *
 */
public class ActionScriptQuickOnlineAction extends Action
{
	/**
	 * Constructor
	 * 
	 * Set the text of the action
	 */
	public ActionScriptQuickOnlineAction()
	{
		super(Messages.getString("QuickOutline.label")); //$NON-NLS-1$
	}
	
	/**
	 * Run the action. Create and open the dialog 
	 */
	public void run()
	{
		// Assumes the active editor is an AbstractFlexEditor; any other editor type fails the cast
		// with a ClassCastException.
		QuickActionScriptOutlineDialog dlg = new QuickActionScriptOutlineDialog(ActionScriptPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(),
																				(AbstractFlexEditor) EditorUtility.getActiveEditor());
		
		dlg.open();
	}

    /**
     * Execute the action with an event.
     *
     * @see Action#runWithEvent(Event)
     */
    public void runWithEvent(Event event)
    {
    	run();
    }
}

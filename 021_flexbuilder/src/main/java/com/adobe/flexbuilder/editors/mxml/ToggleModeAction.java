/*
 * Workbench window action that switches the active MXML editor between its source and design
 * views, and is enabled only while the active editor is an MXMLEditor. init stores the window
 * whose active page run and selectionChanged query.
 */
package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

public class ToggleModeAction extends ActionDelegate implements IWorkbenchWindowActionDelegate 
{
	protected static final int MODE_SOURCE = 0;
	protected static final int MODE_DESIGN = 1;
	protected IWorkbenchWindow myWindow;
	
	public void init(IWorkbenchWindow window) 
	{
		myWindow = window;
	}

	public void run(IAction action) 
	{
		IFlexEditor editor = EditorUtility.getActiveEditor(myWindow.getActivePage());
		if (editor instanceof MXMLEditor) 
		{
			MXMLEditor mxmlEditor = (MXMLEditor) editor;
			// Any state other than the code editor being active counts as design, so run always
			// flips to the other view.
			int curMode = mxmlEditor.isCodeEditorActive() ? MODE_SOURCE : MODE_DESIGN;				
			if (curMode == MODE_SOURCE)
				mxmlEditor.activateDesignEditor();
			else
				mxmlEditor.activateCodeEditor();
		}
	}

	public void dispose()
	{
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		super.selectionChanged(action, selection);
		action.setEnabled(EditorUtility.getActiveEditor(myWindow.getActivePage()) instanceof MXMLEditor);
	}
}

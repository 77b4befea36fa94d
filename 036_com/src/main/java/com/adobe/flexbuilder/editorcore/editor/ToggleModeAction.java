/*
 * Toggles the active code-and-design editor between its code and design views. The enabled state
 * is set from whether design mode is available and the editor can shift to design view.
 */
package com.adobe.flexbuilder.editorcore.editor;

import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

public class ToggleModeAction extends ActionDelegate
		implements IWorkbenchWindowActionDelegate
{

	private IWorkbenchWindow myWindow;

	/**
	 * Must run before run or selectionChanged, because both read the active page from myWindow.
	 */
	public void init(IWorkbenchWindow window)
	{
		this.myWindow = window;
	}

	/**
	 * A disabled action does nothing, and an active editor that is not a CodeAndDesignEditor is
	 * left alone. If design mode has become unavailable, the action is disabled instead of
	 * switching views.
	 */
	public void run(IAction action)
	{
		if (!action.isEnabled())
			return;
		
		IFlexEditor flexEditor = EditorUtility.getActiveEditor(myWindow.getActivePage());
		if(flexEditor instanceof CodeAndDesignEditor)
		{
			CodeAndDesignEditor fed = (CodeAndDesignEditor)flexEditor;
			if ((fed.isDesignModeAvailable() && fed.canShiftToDesignView()) )
			{
				CodeAndDesignEditor codeAndDesignEditor = (CodeAndDesignEditor) flexEditor;
				if (codeAndDesignEditor.isCodeEditorActive())
					codeAndDesignEditor.activateDesignEditor();
				else
					codeAndDesignEditor.activateCodeEditor();
			}
			else
				action.setEnabled(false);
		}
	}

	/**
	 * Recomputes the enabled state from the active editor on every selection change; it is false
	 * when no CodeAndDesignEditor is active.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
		super.selectionChanged(action, selection);
		
		boolean enabled = false;
		
		IFlexEditor flexEditor = EditorUtility.getActiveEditor(myWindow.getActivePage());
		if(flexEditor instanceof CodeAndDesignEditor)
		{
			CodeAndDesignEditor fed = (CodeAndDesignEditor)flexEditor;
			enabled = fed.isDesignModeAvailable() && fed.canShiftToDesignView();
		}
		action.setEnabled(enabled);
	}

}

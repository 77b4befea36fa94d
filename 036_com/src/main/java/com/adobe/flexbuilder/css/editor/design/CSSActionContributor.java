package com.adobe.flexbuilder.css.editor.design;

import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

public class CSSActionContributor extends EditorActionBarContributor
{
	private CSSDesignViewActions myActions = new CSSDesignViewActions();
    
    public void contributeToMenu(IMenuManager menuManager)
    {
        myActions.createMenu(menuManager);
    }
	
	/**
	 * Rewires undo and redo to the code editor's actions on each activation so the design view
	 * shares one undo history with the text.
	 */
	public void setActiveEditor(IEditorPart targetEditor)
	{
		super.setActiveEditor(targetEditor);
		
		IActionBars actionBars = getActionBars();
		if(actionBars != null)
		{
			CSSDesignEditor editor = null;
			ITextEditor codeEditor = null;
			
			if(targetEditor instanceof CSSDesignEditor)
			{
				editor = (CSSDesignEditor) targetEditor;
		
				// Assumes every CSSDesignEditor sits inside a CodeAndDesignEditor; any other
				// parent fails this cast.
				CodeAndDesignEditor cadEditor = (CodeAndDesignEditor) editor.getParentEditor();
				
				codeEditor = cadEditor.getCodeEditorPart();
			}
			
			IAction action = null;

			// clear undo handlers
			// setting actions to null clears the action handlers registered with the keybindings service
			actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), null);
			// only set from the code editor, if there isn't a code editor,
			// setting action to null ensures that the undo actions don't have
			// handlers that lead to stale contexts
			action = getAction(codeEditor, ActionFactory.UNDO.getId());
			// With no code editor the action stays null, which leaves undo without a handler.
			actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), action);
			// we need to re-add non-null actions to the 
			// GEF part's keybinding service, so that the
			// handlers exist in this part's context
			if (editor != null) {
				// The design part has its own key binding service, so the handler must be
				// registered there too for the shortcut to reach it.
				editor.getSite().getKeyBindingService().registerAction(action);
			}
			
			
			// clear redo handlers
			// setting actions to null clears the action handlers registered with the keybindings service
			actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), null);
			// only set from the code editor, if there isn't a code editor,
			// setting action to null ensures that the redo actions don't have
			// handlers that lead to stale contexts
			action = getAction(codeEditor, ActionFactory.REDO.getId());
			actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), action);
			// we need to re-add non-null actions to the 
			// GEF part's keybinding service, so that the
			// handlers exist in this part's context
			if (editor != null) {
				editor.getSite().getKeyBindingService().registerAction(action);
			}
			
			if (editor != null){
				// Design-view shortcuts are registered only when a design editor is active.
				myActions.registerActions(editor.getSite().getKeyBindingService());
			}
			
			// need to do this to hook up the new handlers registered with KeyBindingService
			actionBars.updateActionBars();

			// make the design editor's page the active page of the workbench window
			IWorkbench workbench = PlatformUI.getWorkbench();
			
			IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			
			if (workbenchWindow != null && editor != null) {
				// Requires both a window and a design editor; with neither, the active page is
				// left alone.
				workbenchWindow.setActivePage(editor.getEditorSite().getPage());
			}
		}

		// Runs even when there are no action bars, so the actions never keep a stale design
		// editor.
		myActions.setDesignEditor(targetEditor instanceof CSSDesignEditor ? (CSSDesignEditor) targetEditor : null);
	}
	
	public void dispose()
	{
		this.myActions.dispose();
		super.dispose();
	}
	
	protected final IAction getAction(CSSDesignEditor editor, String actionId) 
	{
		// Null editor or id gives null, which the caller passes on to clear a handler.
		return editor == null || actionId == null ? null : editor.getAction(actionId);
	}

	protected final IAction getAction(ITextEditor editor, String actionId) 
	{
		return editor == null || actionId == null ? null : editor.getAction(actionId);
	}
	
}

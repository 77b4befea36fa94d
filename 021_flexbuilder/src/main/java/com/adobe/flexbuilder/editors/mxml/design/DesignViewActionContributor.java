/*
 * Binds the workbench's menu and global action handlers to the design editor being activated.
 * setActiveEditor sends select all, cut, copy, paste and delete to the MXMLDesignEditor itself,
 * and undo, redo and revert to its MXML editor's code editor. It registers each action with the
 * editor's key binding service, then updates the bars and makes the design editor's page active.
 * For any other editor every lookup yields null, so these handlers are cleared. The shared
 * ModifyActions builds the menu and is told the current design editor, or null, even when there
 * are no action bars; it is disposed along with the contributor.
 */
package com.adobe.flexbuilder.editors.mxml.design;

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

/**
 * Provides actions that perform operations on an MXMLDesignEditor.
 */
public class DesignViewActionContributor extends EditorActionBarContributor
{
	/**
	 * The menu contents come entirely from ModifyActions.
	 */
	public void contributeToMenu(IMenuManager menuManager)
	{
		myModifyActions.createMenu( menuManager );
	}
	
	public void setActiveEditor(IEditorPart targetEditor)
	{
		// The base behaviour runs first, before any handler is rebound.
		super.setActiveEditor(targetEditor);
		
		IActionBars actionBars = getActionBars(); 
		if (actionBars != null)
		{
			MXMLDesignEditor editor = null;
			ITextEditor      codeEd = null;
			// For any other editor type both stay null, which makes every getAction call below
			// return null.
			if(targetEditor instanceof MXMLDesignEditor)
			{
				editor = (MXMLDesignEditor)targetEditor;
				codeEd = ((MXMLDesignEditor)targetEditor).getMXMLEditor().getCodeEditor();
			}
	
			IAction action = null;
	
			// Every slot follows the same pattern: clear it, look up the action, set it, and
			// register it for key bindings only when a design editor is present.
			actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
			action = getAction( editor, ActionFactory.SELECT_ALL.getId() );
			actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), action);
			if( editor != null )
				editor.getSite().getKeyBindingService().registerAction( action );
			
			// undo, redo and revert go through the code editor.
			actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), null);
			// codeEd is declared as an ITextEditor, so this call resolves to the ITextEditor
			// overload of getAction.
			action = getAction( codeEd, ActionFactory.UNDO.getId() );
			actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), action);
			if( editor != null )
				editor.getSite().getKeyBindingService().registerAction( action );
			
			actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), null);
			action = getAction( codeEd, ActionFactory.REDO.getId() );
			actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), action);
			if( editor != null )
				editor.getSite().getKeyBindingService().registerAction( action );
			
			
			actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), null);
			action = getAction( editor, ActionFactory.CUT.getId() );
			actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), action);
			if( editor != null )
				editor.getSite().getKeyBindingService().registerAction( action );
			
			actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
			action = getAction( editor, ActionFactory.COPY.getId() );
			actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), action);
			if( editor != null )
				editor.getSite().getKeyBindingService().registerAction( action );
			
			actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), null);
			action = getAction( editor, ActionFactory.PASTE.getId() );
			actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), action);
			if( editor != null )
				editor.getSite().getKeyBindingService().registerAction( action );
			
			
			actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), null);
			action = getAction( editor, ActionFactory.DELETE.getId() );
			actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), action);
			if( editor != null )
				editor.getSite().getKeyBindingService().registerAction( action );
			
			actionBars.setGlobalActionHandler(ActionFactory.REVERT.getId(), null);
			action = getAction( codeEd, ActionFactory.REVERT.getId() );
			actionBars.setGlobalActionHandler(ActionFactory.REVERT.getId(), action);
			if( editor != null )
				editor.getSite().getKeyBindingService().registerAction( action );
			
			// Print is only cleared here; this contributor never gives it a handler.
			actionBars.setGlobalActionHandler(ActionFactory.PRINT.getId(), null);
			
			
			// ModifyActions adds its own actions to the same key binding service.
			if( editor != null )
				myModifyActions.registerActions( editor.getSite().getKeyBindingService() );
			
			// Called after all the handlers are set, so the action bars show the new bindings
			// together.
			actionBars.updateActionBars();
			
			// get the current workbench window
			IWorkbench workbench = PlatformUI.getWorkbench();
			// There may be no active window; in that case the page switch below is skipped.
			IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			
			// make the design editor's page the active page of the workbench window
			if( workbenchWindow != null )
			{
				
				// The page is taken from the design editor reached through the MXML editor, not
				// directly from targetEditor.
				if( editor != null )
					workbenchWindow.setActivePage( editor.getMXMLEditor().getDesignEditor().getEditorSite().getPage() );

			}
		}
		// use null as the active editor for everything except
		// an MXMLDesignEditor
		myModifyActions.setDesignEditor( targetEditor instanceof MXMLDesignEditor
			? (MXMLDesignEditor) targetEditor : null);	
	}
	
	public void dispose()
	{
		// ModifyActions is released before the base class disposes.
		myModifyActions.dispose();
		super.dispose();
	}
	
	/**
	 * Proxies the call to the editor's getAction.
	 * Returns null if the editor or the action id is null.
	 */
	protected final IAction getAction(MXMLDesignEditor editor, String actionId) {
		// A null editor yields a null action, which leaves the matching global slot empty.
		return (editor == null || actionId == null ? null : editor.getAction(actionId));
	}

	/**
	 * Proxies the call to the editor's getAction.
	 * Returns null if the editor or the action id is null.
	 */
	protected final IAction getAction(ITextEditor editor, String actionId) {
		return (editor == null || actionId == null ? null : editor.getAction(actionId));
	}
	

	
	/**
	 * One instance per contributor, reused for every editor this contributor is activated for.
	 */
	private ModifyActions myModifyActions = new ModifyActions();
	
}

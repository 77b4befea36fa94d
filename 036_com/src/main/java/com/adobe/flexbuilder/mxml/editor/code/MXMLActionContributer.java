/*
 * Rebinds a fixed list of editor action ids to the workbench's global action handlers each time
 * the active editor changes, then makes that editor's page active. Each id is used both as the
 * handler key and as the id looked up in the editor, so the two must match for a handler to be
 * found.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexide.editorcore.editor.FlexActionContributor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Contributes actions to the editor.  The active editor's actions are
 * registered as global action handlers.
 */
public class MXMLActionContributer extends FlexActionContributor
{
	/**
	 * When part is not an ITextEditor, editor stays null and every lookup below is made with a
	 * null editor; the handlers are still reset, so nothing from the previous editor stays bound.
	 */
	public void setActiveEditor( IEditorPart part )
	{	
		// The base contributor is updated for the new part first, before the handlers below are
		// set over its action bars.
		super.setActiveEditor( part );

		ITextEditor editor = null;
		
		if ( part instanceof ITextEditor )
			editor = (ITextEditor)part;
		

		// Every handler is set again on each call, so switching editors rebinds each id to the
		// action of the newly active editor.
		IActionBars bars = getActionBars();                

        // The registrations follow one pattern, a set call with the same string twice, so adding
        // an action means adding one more call with its id in both places.
        bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction",
			getAction( editor, "com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction" ) );

        bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction",
            getAction( editor, "com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction" ) );

		bars.setGlobalActionHandler(
			"com.adobe.flashbuilder.as.editor.ui.actions.OverrideImplementMethodsAction",
			 getAction( editor, "com.adobe.flashbuilder.as.editor.ui.actions.OverrideImplementMethodsAction" ) );

		bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.mxml.editor.ui.RenameElementAction",
			getAction( editor, "com.adobe.flexbuilder.mxml.editor.ui.RenameElementAction" ) );

		bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.mxml.editor.ui.MoveElementAction",
			getAction( editor, "com.adobe.flexbuilder.mxml.editor.ui.MoveElementAction" ) );

		bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.as.editor.show.help.action",
            getAction( editor, "com.adobe.flexbuilder.as.editor.show.help.action" ) );

		bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.as.editor.quickoutline",
            getAction( editor, "com.adobe.flexbuilder.as.editor.quickoutline" ) );

		bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.mxml.editor.add.cdata.action",
            getAction( editor, "com.adobe.flexbuilder.mxml.editor.add.cdata.action" ) );

		bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.mxml.editor.add.comment.action",
            getAction( editor, "com.adobe.flexbuilder.mxml.editor.add.comment.action" ) );

        // The reference ids and the declaration ids below come in project, workspace and file
        // variants, each registered separately.
        bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.as.editor.ui.MarkReferencesAction",
            getAction( editor, "com.adobe.flexbuilder.as.editor.ui.MarkReferencesAction" ) );

		bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.as.editor.ui.FindReferencesInProjectAction",
            getAction( editor, "com.adobe.flexbuilder.as.editor.ui.FindReferencesInProjectAction" ) );

		bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.as.editor.ui.FindReferencesInWorkspaceAction",
            getAction( editor, "com.adobe.flexbuilder.as.editor.ui.FindReferencesInWorkspaceAction" ) );

		bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.as.editor.ui.FindReferencesInFileAction",
			getAction( editor, "com.adobe.flexbuilder.as.editor.ui.FindReferencesInFileAction" ) );

		bars.setGlobalActionHandler(
			"com.adobe.flexbuilder.as.editor.organize.imports.action",
            getAction( editor, "com.adobe.flexbuilder.as.editor.organize.imports.action" ) );
        
        bars.setGlobalActionHandler(
            "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInProjectAction",
            getAction( editor, "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInProjectAction" ) );
        
        bars.setGlobalActionHandler(
            "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInWorkspaceAction",
            getAction( editor, "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInWorkspaceAction" ) );
        
        bars.setGlobalActionHandler(
            "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInFileAction",
            getAction( editor, "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInFileAction" ) );
        
        bars.setGlobalActionHandler(
            "com.adobe.flexbuilder.as.editor.showInASDoc",
            getAction(editor, "com.adobe.flexbuilder.as.editor.showInASDoc"));
        
        // The three state ids sit next to the states combo's behaviour in the editor; they are
        // bound like every other id, with no extra checks.
        bars.setGlobalActionHandler(
            "com.adobe.flexbuilder.mxml.editor.ShowNextState",
            getAction( editor, "com.adobe.flexbuilder.mxml.editor.ShowNextState" ) );
        
        bars.setGlobalActionHandler(
                "com.adobe.flexbuilder.mxml.editor.PreviousNextState",
                getAction( editor, "com.adobe.flexbuilder.mxml.editor.PreviousNextState" ) );
        
        bars.setGlobalActionHandler(
                "com.adobe.flexbuilder.mxml.editor.ToggleStateVisualization",
                getAction( editor, "com.adobe.flexbuilder.mxml.editor.ToggleStateVisualization" ) );
        
		bars.setGlobalActionHandler(
                "com.adobe.flexbuilder.as.editor.gotobrace",
                getAction( editor, "com.adobe.flexbuilder.as.editor.gotobrace" ) );
		
		bars.setGlobalActionHandler(
                "com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction",
                getAction( editor, "com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction" ) );
		
		bars.setGlobalActionHandler(
                "com.adobe.flexbuilder.as.editor.ui.actions.organize.MXMLFormatterAction",
                getAction( editor, "com.adobe.flexbuilder.as.editor.ui.actions.organize.MXMLFormatterAction" ) );
		
		// This is the last registration; any new id must be added before the page activation
		// below.
		bars.setGlobalActionHandler(
                "com.adobe.flexbuilder.mxml.editor.ui.actions.GoToSkinDefinitionAction",
                getAction( editor, "com.adobe.flexbuilder.mxml.editor.ui.actions.GoToSkinDefinitionAction" ) );
        
        // The editor's page is made active only when there is an active workbench window and the
        // part is a text editor; otherwise the handlers are set and no page changes.
        IWorkbench wb = PlatformUI.getWorkbench();
        IWorkbenchWindow ww = wb.getActiveWorkbenchWindow();
        if (ww != null)
        {
            if (editor != null)
            	ww.setActivePage( editor.getEditorSite().getPage() );
        }
	}
}

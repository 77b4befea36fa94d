/*
 * Makes the ActionScript editor's commands reachable from global menus and keys whenever an editor
 * becomes active. The parent's setup runs first, then each listed id is bound as a global action
 * handler in this contributor's action bars, using the action that the active text editor supplies
 * under that same id. Any exception during binding is logged instead of being thrown to the
 * caller.
 */
package com.adobe.flexbuilder.as.editor;

import com.adobe.flexide.editorcore.editor.FlexActionContributor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Registers the ActionScript editor actions
 * as global action handlers of the active editor.
 */
public class ActionScriptActionContributer extends FlexActionContributor
{
	/**
	 * Called each time the active editor changes, so the bindings always point at the actions of
	 * the editor now in front.
	 */
	public void setActiveEditor(IEditorPart part) 
	{
		// One try block covers every binding, so an exception in any call skips all bindings after
		// it in the list.
		try 
		{
			// call the parent class
			super.setActiveEditor(part);

			// get the action bars
			IActionBars bars = getActionBars();

			// get the editor
			ITextEditor editor = null;
			// A part that is not a text editor leaves editor null, yet every id below is still
			// bound to whatever getAction returns for a null editor. This replaces the handlers
			// left by the previously active editor instead of keeping them.
			if( part instanceof ITextEditor )
				editor = (ITextEditor)part;

			// register the editor's actions as global action handlers
			bars.setGlobalActionHandler(
				"com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction", 
				getAction(editor, "com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction"));
			// In each call the handler id and the editor action id are the same string, so a new
			// command only needs a matching pair here and an action the editor registers under
			// that id.
			bars.setGlobalActionHandler(
					"com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction", 
					getAction(editor, "com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction"));			
			// This id uses the flashbuilder prefix, unlike its neighbours, and must match the id
			// the editor registers exactly.
			bars.setGlobalActionHandler(
					"com.adobe.flashbuilder.as.editor.ui.actions.OverrideImplementMethodsAction", 
					getAction(editor, "com.adobe.flashbuilder.as.editor.ui.actions.OverrideImplementMethodsAction"));				
			bars.setGlobalActionHandler(
					"com.adobe.flexbuilder.as.editor.ui.RenameElementAction", 
					getAction(editor, "com.adobe.flexbuilder.as.editor.ui.RenameElementAction"));
			bars.setGlobalActionHandler(
					"com.adobe.flexbuilder.as.editor.ui.MoveElementAction", 
					getAction(editor, "com.adobe.flexbuilder.as.editor.ui.MoveElementAction"));				
			bars.setGlobalActionHandler(
					"com.adobe.flexbuilder.as.editor.ui.MarkReferencesAction", 
					getAction(editor, "com.adobe.flexbuilder.as.editor.ui.MarkReferencesAction"));
			bars.setGlobalActionHandler(
					"com.adobe.flexbuilder.as.editor.ui.FindReferencesInProjectAction", 
					getAction(editor, "com.adobe.flexbuilder.as.editor.ui.FindReferencesInProjectAction"));
			bars.setGlobalActionHandler(
					"com.adobe.flexbuilder.as.editor.ui.FindReferencesInWorkspaceAction", 
					getAction(editor, "com.adobe.flexbuilder.as.editor.ui.FindReferencesInWorkspaceAction"));				
			bars.setGlobalActionHandler(
					"com.adobe.flexbuilder.as.editor.ui.FindReferencesInFileAction", 
					getAction(editor, "com.adobe.flexbuilder.as.editor.ui.FindReferencesInFileAction"));
			bars.setGlobalActionHandler(
					"com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInProjectAction", 
					getAction(editor, "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInProjectAction"));			
			bars.setGlobalActionHandler(
					"com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInWorkspaceAction", 
					getAction(editor, "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInWorkspaceAction"));				
			bars.setGlobalActionHandler(
					"com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInFileAction", 
					getAction(editor, "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInFileAction"));
			bars.setGlobalActionHandler(
					"com.adobe.flexbuilder.as.editor.show.help.action", 
					getAction(editor, "com.adobe.flexbuilder.as.editor.show.help.action"));			
			bars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.quickoutline", 
				getAction(editor, "com.adobe.flexbuilder.as.editor.quickoutline"));			
			// QuickAssist is a short id with no package prefix, so the editor must register its
			// action under exactly this string.
			bars.setGlobalActionHandler("QuickAssist", 
				getAction(editor, "QuickAssist"));
			bars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.block.comment.action", 
				getAction(editor, "com.adobe.flexbuilder.as.editor.block.comment.action"));
			bars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.create.asdoc.action", 
				getAction(editor, "com.adobe.flexbuilder.as.editor.create.asdoc.action"));
			bars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.folding.enable.action", 
				getAction(editor, "com.adobe.flexbuilder.as.editor.folding.enable.action"));
			bars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.folding.toggle.asdoc.action", 
				getAction(editor, "com.adobe.flexbuilder.as.editor.folding.toggle.asdoc.action"));
			bars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.organize.imports.action", 
				getAction(editor, "com.adobe.flexbuilder.as.editor.organize.imports.action"));			
			bars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction", 
				getAction(editor, "com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction"));			
			bars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.showInASDoc", 
				getAction(editor, "com.adobe.flexbuilder.as.editor.showInASDoc"));
			bars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.gotobrace", 
				getAction(editor, "com.adobe.flexbuilder.as.editor.gotobrace"));
		}		
		catch (Exception e) 
		{
			// A failure is logged so that editor activation still completes, but handlers after
			// the failing call stay as they were before.
			ActionScriptPlugin.log("Problems creating actions", e);
		}
	}
}

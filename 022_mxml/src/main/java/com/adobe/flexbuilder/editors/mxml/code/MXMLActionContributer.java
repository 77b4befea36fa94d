/*
 * Fills the MXML editor's menus with the active editor's own actions whenever a new editor is
 * activated. setActiveEditor first lets the superclass handle the switch, then takes the action
 * bars from getActionBars and registers one global handler per fixed action id: go to definition,
 * rename, help, quick outline, CDATA and comment insertion, mark references, and find references
 * or declarations in project, workspace or file. Last, it makes the editor's page the active page
 * of the active workbench window.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.common.editor.FlexActionContributor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This class makes sure that the MXML editor menu is populated
 * with the global actions of the active editor.
 *
 */
public class MXMLActionContributer extends FlexActionContributor 
{
	@Override
	public void setActiveEditor(IEditorPart part)
	{
		super.setActiveEditor(part);
		
		// Stays null when the part is not an ITextEditor; that null is still passed to getAction
		// for every id below, and the page switch at the end is skipped.
		ITextEditor textEditor = null;
		if (part instanceof ITextEditor)
			textEditor = (ITextEditor)part;
		
		// Populate the global actions
		IActionBars actionBars= getActionBars();
		// Each handler is registered and looked up under the same id, so the menu entry with that
		// id runs the active editor's action of that id; several ids are ActionScript editor ids,
		// reused so the MXML editor answers the same commands.
		String id= "com.adobe.flexbuilder.editors.actionscript.ui.GotoDefinitionAction"; //$NON-NLS-1$
		actionBars.setGlobalActionHandler(id, getAction(textEditor, id));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.mxml.ui.RenameElementAction", getAction(textEditor, "com.adobe.flexbuilder.editors.mxml.ui.RenameElementAction"));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.show.help.action", getAction(textEditor, "com.adobe.flexbuilder.editors.actionscript.show.help.action"));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.quickoutline", getAction(textEditor, "com.adobe.flexbuilder.editors.actionscript.quickoutline"));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.mxml.add.cdata.action", getAction(textEditor, "com.adobe.flexbuilder.editors.mxml.add.cdata.action"));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.mxml.add.comment.action", getAction(textEditor, "com.adobe.flexbuilder.editors.mxml.add.comment.action"));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.ui.MarkReferencesAction", getAction(textEditor, "com.adobe.flexbuilder.editors.actionscript.ui.MarkReferencesAction"));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInProjectAction", getAction(textEditor, "com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInProjectAction"));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInWorkspaceAction", getAction(textEditor, "com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInWorkspaceAction"));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInFileAction", getAction(textEditor, "com.adobe.flexbuilder.editors.actionscript.ui.FindReferencesInFileAction"));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInProjectAction", getAction(textEditor, "com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInProjectAction"));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInWorkspaceAction", getAction(textEditor, "com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInWorkspaceAction"));
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInFileAction", getAction(textEditor, "com.adobe.flexbuilder.editors.actionscript.ui.FindDeclarationsInFileAction"));
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		// getActiveWorkbenchWindow returns null when no window is active, for example when called
		// outside the UI thread, so both checks guard the call on the next line.
		if (workbenchWindow != null && textEditor != null)
			workbenchWindow.setActivePage(textEditor.getEditorSite().getPage());		

	}
}

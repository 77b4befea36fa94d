/*
 * Editor action contributor that, each time an editor becomes active, routes five global action
 * ids to that editor's own actions. These are go to definition, show help, quick outline, add
 * CDATA and add comment. It then makes the editor's page the active page of the active workbench
 * window.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexide.editorcore.editor.FlexActionContributor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

public class MXMLActionContributer extends FlexActionContributor
{
	public void setActiveEditor(IEditorPart part)
	{
		super.setActiveEditor(part);
		
        // For a part that is not an ITextEditor, editor stays null and getAction is given null for
        // every id. The page activation at the end is then skipped.
        ITextEditor editor = null;
        if (part instanceof ITextEditor)
        {
            editor = (ITextEditor) part;
        }

		IActionBars actionBars = getActionBars();

		//Go to definition
		actionBars.setGlobalActionHandler(
				"com.adobe.flexbuilder.editors.actionscript.ui.GotoDefinitionAction",
				getAction(editor,"com.adobe.flexbuilder.editors.actionscript.ui.GotoDefinitionAction"));
		
		//Show help
		actionBars.setGlobalActionHandler(
				"com.adobe.flexbuilder.editors.actionscript.show.help.action",
				getAction(editor,"com.adobe.flexbuilder.editors.actionscript.show.help.action"));
		
		// Quick outline
		actionBars.setGlobalActionHandler(
				"com.adobe.flexbuilder.editors.actionscript.quickoutline",
				getAction(editor,"com.adobe.flexbuilder.editors.actionscript.quickoutline"));
		
		// Add Cdata 
        actionBars.setGlobalActionHandler(
                "com.adobe.flexbuilder.editors.mxml.add.cdata.action",
                getAction(editor,"com.adobe.flexbuilder.editors.mxml.add.cdata.action"));
        
        // Add Comment
        actionBars.setGlobalActionHandler(
                "com.adobe.flexbuilder.editors.mxml.add.comment.action",
                getAction(editor,"com.adobe.flexbuilder.editors.mxml.add.comment.action"));
        
        // Activate the page of the text editor in the active workbench window
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        // getActiveWorkbenchWindow can return null when no window is active, so both checks guard
        // the setActivePage call.
        if (workbenchWindow != null && editor != null)
            workbenchWindow.setActivePage(editor.getEditorSite().getPage());
	}
}

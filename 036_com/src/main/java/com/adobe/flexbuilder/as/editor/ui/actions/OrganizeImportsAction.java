/*
 * Action that sorts and rewrites the import statements of the active ActionScript document. A
 * rewrite session wraps the edits, and a preference decides whether unused imports are removed.
 */
package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;

/**
 * Organization of import statements in an ActionScript file.
 */
public class OrganizeImportsAction extends Action
{
	public OrganizeImportsAction()
	{
		this.setText(Messages.getString("OrganizeImportsAction.0")); //$NON-NLS-1$
		this.setEnabled(true);
	}
	

	public void run()
	{
		IFlexDocument document = EditorUtility.getActiveDocument();
		if(document instanceof IASModel) 
		{
			// The cast expects an IASModel document to also implement IDocumentExtension4. The
			// sequential session batches the edits of the reorganization.
			DocumentRewriteSession session = ((IDocumentExtension4)document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
			// The "removeUnused" preference chooses whether unused imports are dropped. finally
			// ends the session even if the reorganization throws.
			try{
				((IASModel)document).organizeImports(ASCorePlugin.getDefault().getPreferenceStore().getBoolean("removeUnused")); //$NON-NLS-1$
			} finally {
				((IDocumentExtension4)document).stopRewriteSession(session);
			}
		}
	}
}

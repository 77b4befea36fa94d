/*
 * Supplies the editor site for the MXML source page nested in a multi-page editor. It reports a
 * fixed editor id and exposes the editor action bar contributor when the action bars allow it. It
 * resolves the workbench page from the enclosing multi-page editor first and from the active
 * workbench window second.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorActionBars;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;

public class MXMLCodeEditorSite extends MultiPageEditorSite
{
    public MXMLCodeEditorSite(MultiPageEditorPart multiPageEditor, IEditorPart editor)
    {
        super(multiPageEditor, editor);
    }
    
    /* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorSite#getId()
	 */
	public String getId() {
		return "com.adobe.flexbuilder.mxml.editor.MXMLCodeEditor"; //$NON-NLS-1$
	}
    
    /* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorSite#getActionBarContributor()
	 */
	public IEditorActionBarContributor getActionBarContributor() {
		IActionBars actionBars = getActionBars();
		// Only EditorActionBars carries an editor contributor; any other kind of action bars, or
		// none at all, yields null.
		if (actionBars instanceof EditorActionBars)
			return ((EditorActionBars) actionBars).getEditorContributor();
		else
			return null;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorSite#getPage()
	 */
	public IWorkbenchPage getPage() {
		
		// defensive code to make sure we are not getting some null return
		if (getMultiPageEditor() != null && getMultiPageEditor().getSite() != null)
		{
			return getMultiPageEditor().getSite().getPage();
		}
		
		// try taking from active workbench
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null)
		{
			// Reached when the enclosing editor or its site is unavailable; the active page found
			// here can itself be null, and with no active window the method returns null.
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		}
		
		return null;
	}
}

/*
 * Turns a workbench page's part events into one callback, notifyEditorActivated, which gets the
 * MXML editor that was activated, opened or brought to top, or null when another kind of editor
 * was. The constructor registers with the page and dispose unregisters, so each instance must be
 * disposed once.
 */
package com.adobe.flexbuilder.editors.mxml.views;

import com.adobe.flexbuilder.editors.mxml.MXMLEditor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public abstract class MXMLEditorActivationListener implements IPartListener {
	private IWorkbenchPage myPage;
	protected boolean disposed = false;
	
	public abstract void notifyEditorActivated( MXMLEditor editor );
	
	public MXMLEditorActivationListener( IWorkbenchPage page ) {
		myPage = page;
		myPage.addPartListener( this );
	}
	
	public void dispose() {
		myPage.removePartListener( this );
		disposed = true;
	}
	
	public void partActivated(IWorkbenchPart part) {
		handlePartActivated(part);
	}

	public void partBroughtToTop(IWorkbenchPart part) {
		handlePartActivated(part);
	}

	public void partClosed(IWorkbenchPart part) {
		// Only closing an MXML editor triggers a report; closing any other editor reports nothing.
		if( part instanceof MXMLEditor ) {
			
			// When an MXML editor closes, report whichever editor is now active.
			IEditorPart activeEditor = myPage.getActiveEditor();
			if( activeEditor instanceof MXMLEditor ) {
				notifyEditorActivated( (MXMLEditor) activeEditor );
			} else
				notifyEditorActivated( null );
			
		}
	}

	public void partDeactivated(IWorkbenchPart part) {
		
	}

	public void partOpened(IWorkbenchPart part) {
		handlePartActivated(part);
	}
	
	private void handlePartActivated( IWorkbenchPart part ) {
		// Views and other non-editor parts are ignored, so activating a view leaves the last
		// reported editor in effect.
		if( part instanceof IEditorPart ) {
		if( part instanceof MXMLEditor )
			notifyEditorActivated( (MXMLEditor) part );
		else
			notifyEditorActivated( null );
		}
	}
}

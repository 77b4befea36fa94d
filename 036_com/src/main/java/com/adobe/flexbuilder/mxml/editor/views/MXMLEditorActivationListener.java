package com.adobe.flexbuilder.mxml.editor.views;

import com.adobe.flexbuilder.mxml.editor.MXMLEditor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Listens for MXMLEditor activation.
 * Specified MXMLEditor or null is notified through abstract method notifyEditorActivated
 */
public abstract class MXMLEditorActivationListener implements IPartListener
{
	private IWorkbenchPage myPage;
	protected boolean disposed = false;
	
	/**
	 * Called with null when the active editor is not an MXMLEditor.
	 */
	public abstract void notifyEditorActivated(MXMLEditor editor);
	
	/**
	 * Registers itself on the page right away, so dispose must be called to unregister it.
	 */
	public MXMLEditorActivationListener(IWorkbenchPage page)
	{
		myPage = page;
        myPage.addPartListener(this);
	}
	
	public void dispose()
	{
		myPage.removePartListener(this);
		disposed = true;
	}

	public void partActivated(IWorkbenchPart part)
	{
		handlePartActivated(part);
	}

	public void partBroughtToTop(IWorkbenchPart part)
	{
		handlePartActivated(part);
	}

	/**
	 * Closing an MXMLEditor reports whatever editor remains active, because no activation event
	 * may follow.
	 */
	public void partClosed(IWorkbenchPart part)
	{
		if (part instanceof MXMLEditor)
        {
            IEditorPart activeEditor = myPage.getActiveEditor();
            
            // After closing an MXMLEditor, report the active editor if it is an MXMLEditor
            if (activeEditor instanceof MXMLEditor)
            {
                notifyEditorActivated((MXMLEditor)activeEditor);
            }
            else
            {
            	// Send null editor
                notifyEditorActivated(null);
            }
        }
	}

	/**
	 * Deactivation is ignored, since the activation of the next part reports the change.
	 */
	public void partDeactivated(IWorkbenchPart part)
	{
	}

	public void partOpened(IWorkbenchPart part)
	{
		handlePartActivated(part);
	}
	
	/**
	 * Non-editor parts such as views are ignored, so focusing a view keeps the last editor
	 * reported.
	 */
	private void handlePartActivated(IWorkbenchPart part)
	{
		// If the new part is an editor then notify the listener
        if ((part instanceof IEditorPart))
        {
        	// If it's an MXMLEditor then send it otherwise send null
            if (part instanceof MXMLEditor)
                notifyEditorActivated((MXMLEditor)part);
            else
                notifyEditorActivated(null);
        }
	}
}

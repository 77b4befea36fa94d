package com.adobe.flexbuilder.launching.ui.status_handlers;

import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Provide a dialog when Flash Player is not found.
 * 
 * Really trivial MessageDialog, that doesn't use the toggle.
 */
public class FlashPlayerNotFoundStatusHandler extends AbstractStatusHandler
{	
    /**
     * @param incomingStatus ignored
     * 
     * @param flashPlayerPath a {@link File} value.
     * This is the path to Flash Player.
     */
	public Object handleStatus(IStatus incomingStatus, Object flashPlayerPath) throws CoreException
	{
	    // A null source is accepted; the message then omits the path.
	    File flashPlayerExecutable = (File)flashPlayerPath;
        
        // Just launch nothing on a null shell
        Shell shell = FlexLaunchingUIPlugin.getShell();
        if (shell == null)
            return Boolean.FALSE;
        
        String messageText = null;
        // The IOException branch is reached only when the file is non-null, since getCanonicalPath
        // is the only call that throws.
        try
        {
        	if (flashPlayerExecutable != null)
        		messageText = flashPlayerExecutable.getCanonicalPath();
        }
        catch (IOException ioe)
        {
        	// fall back on the original path
        	messageText = flashPlayerExecutable.getPath();
        }

        // Non-null path gets two line separators; otherwise the message starts directly with the
        // question.
        if (messageText != null)
        	messageText = messageText + fNewline + fNewline;
        else
        	messageText = "";
        
        // Mention what's wrong with the Player
        messageText = messageText + com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerNotFoundStatusHandler.playerNotFoundQuestion"); //$NON-NLS-1$
        
		String dialogTitle = com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerNotFoundStatusHandler.playerIsNotDebuggerDialogTitle");  //$NON-NLS-1$

		// Use a MessageDialog that lets the user respond, but does not include any extra information
        MessageDialog youSureDialog = new MessageDialogWithLinkToFlashPlayer(
            shell, dialogTitle, null, messageText, MessageDialog.QUESTION,
            new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
            // Default button - "No"
            1);

        // Only Yes (index 0) continues the launch; No is the default button.
        youSureDialog.open();

        int returnValue = youSureDialog.getReturnCode();
        if (returnValue == 0)
            return Boolean.TRUE;
		return Boolean.FALSE;
	}
}

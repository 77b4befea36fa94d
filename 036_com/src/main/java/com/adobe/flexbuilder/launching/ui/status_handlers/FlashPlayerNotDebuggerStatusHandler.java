package com.adobe.flexbuilder.launching.ui.status_handlers;

import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;
import com.adobe.flexide.launching.PlayerIsNotAS3DebuggerInfo;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Provide a dialog when the Flash Player to be launched is not a debugger version.
 */
public class FlashPlayerNotDebuggerStatusHandler extends AbstractStatusHandler
{	
    /**
     * @param flashPlayerLaunchInfo must be a {@link PlayerIsNotAS3DebuggerInfo}.
     */
	public Object handleStatus(IStatus incomingStatus, Object flashPlayerLaunchInfo) throws CoreException
	{
        // The cast throws ClassCastException for any other source type, as the javadoc requires
        // that type.
        PlayerIsNotAS3DebuggerInfo launchInfo = (PlayerIsNotAS3DebuggerInfo)flashPlayerLaunchInfo;
        
        // Just launch nothing on a null shell
        Shell shell = FlexLaunchingUIPlugin.getShell();
        // Without a shell nobody can be asked, so the launch is declined.
        if (shell == null)
            return Boolean.FALSE;
        
        String messageText = "";
        
        // Mention the Player that we will launch with (if we know it)
        File flashPlayerExecutable = launchInfo.getPlayer().getPath();
        if (flashPlayerExecutable != null)
        {
        	String flashPlayerPath = null;
            try
            {
            	// Canonical path resolves links and relative parts; on IOException the raw path is
            	// shown instead.
            	flashPlayerPath = flashPlayerExecutable.getCanonicalPath();
            }
            catch (IOException ioe)
            {
            	// fall back on the original path
            	flashPlayerPath = flashPlayerExecutable.getPath();
            }
        	
	        // A blank line separates the player path from the question; with no path the message
	        // is just the question.
	        messageText = messageText + flashPlayerPath + fNewline + fNewline;
        }
        
        // Mention what's wrong with the Player
        messageText = messageText + com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerNotDebuggerStatusHandler.playerIsNotDebuggerQuestion"); //$NON-NLS-1$

		String dialogTitle = com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerNotDebuggerStatusHandler.playerIsNotDebuggerDialogTitle");  //$NON-NLS-1$
        
		// Use a MessageDialog that lets the user respond, but does not include any extra information
        MessageDialog youSureDialog = new MessageDialogWithLinkToFlashPlayer(
            shell, dialogTitle, null, messageText, MessageDialog.QUESTION,
            new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
        // Default button - "No"
        1);
        
        // Button 0 is Yes; No, the default button, and closing the dialog all return FALSE.
        youSureDialog.open();
        int returnValue = youSureDialog.getReturnCode();
        if (returnValue == 0)
            return Boolean.TRUE;
		return Boolean.FALSE;		
	}
}

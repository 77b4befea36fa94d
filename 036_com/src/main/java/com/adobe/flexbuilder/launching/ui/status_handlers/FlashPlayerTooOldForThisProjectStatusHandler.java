package com.adobe.flexbuilder.launching.ui.status_handlers;

import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;
import com.adobe.flexide.launching.PlayerIsTooOldForThisProjectInfo;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles launch operations on a Flash Player version that is too old for the targeted project.
 * 
 * Provides the file path of Flash Player, noting
 * that the installed player is too old.
 */
public class FlashPlayerTooOldForThisProjectStatusHandler extends AbstractStatusHandler
{
    /**
     * @param playerInfo must be a {@link PlayerIsTooOldForThisProjectInfo}
     */
    public Object handleStatus(IStatus incomingStatus, Object playerInfo)
            throws CoreException
    {
        // The cast throws ClassCastException for any other source type; installedPlayerVersion
        // must also be non-null with a player file.
        PlayerIsTooOldForThisProjectInfo launchInfo = (PlayerIsTooOldForThisProjectInfo)playerInfo;
        
        // Just launch nothing on a null shell
        Shell shell = FlexLaunchingUIPlugin.getShell();
        if (shell == null)
            return Boolean.FALSE;

        // Message layout: path, blank line, problem, blank line, installed and required versions
        // on adjacent lines, blank line, question.
        StringBuffer sb = new StringBuffer();
        String flashPlayerPath = null;
        try
        {
        	flashPlayerPath = launchInfo.installedPlayerVersion.getFlashPlayer().getCanonicalPath();
        }
        catch (IOException ioe)
        {
        	// fall back on the original path
        	flashPlayerPath = launchInfo.installedPlayerVersion.getFlashPlayer().getPath();
        }

        // Show the user which Player is being launched
        sb.append(flashPlayerPath);
        sb.append(fNewline + fNewline);
        
        // Describe what's wrong:
        sb.append(com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerTooOldForThisProjectStatusHandler.projectRequiresNewerPlayer"));  //$NON-NLS-1$
        sb.append(fNewline + fNewline); 
        
        // The version object is passed to MessageFormat, which renders it with toString into
        // placeholder {0}.
        sb.append(MessageFormat.format(com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerTooOldStatusHandler.installedPlayerVersion"), launchInfo.installedPlayerVersion)); //$NON-NLS-1$
        sb.append(fNewline);   
        sb.append(MessageFormat.format(com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerTooOldStatusHandler.requiredPlayerVersion"), launchInfo.playerVersionRequiredByProject)); //$NON-NLS-1$
        sb.append(fNewline + fNewline); 
        
        sb.append(com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerTooOldStatusHandler.stillLaunchQuestion")); //$NON-NLS-1$

        String messageText = sb.toString();
        
        String dialogTitle = com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerTooOldStatusHandler.dialogTitle"); //$NON-NLS-1$
        
        // Ask the user whether to launch anyway.
        MessageDialog youSureDialog = new MessageDialogWithLinkToFlashPlayer(
            shell, dialogTitle, null, messageText, MessageDialog.QUESTION,
            new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
            // Default button - "No"
            1);

        // Yes (index 0) launches anyway; No is the default, so pressing Enter declines.
        youSureDialog.open();

        int returnValue = youSureDialog.getReturnCode();
        if (returnValue == 0)
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}

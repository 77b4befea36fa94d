package com.adobe.flexbuilder.launching.ui.status_handlers;

import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexide.launching.LaunchingUtils;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles launch operations where Flash Player is too old.
 * 
 * Provides the file path of Flash Player, noting
 * that the installed player is too old.
 */
public class FlashPlayerTooOldStatusHandler extends AbstractStatusHandler
{
    /**
     * @param flashPlayerVersion <code>FlashPlayerVersion</code>
     * The version of Flash Player that is older than the minimum required version.
     */
    public Object handleStatus(IStatus incomingStatus, Object flashPlayerVersion)
            throws CoreException
    {
        // Cast fails for a non-FlashPlayerVersion source; getFlashPlayer must return a file, or
        // the path lookup throws NullPointerException.
        FlashPlayerVersion installedFlashPlayerVersion = (FlashPlayerVersion)flashPlayerVersion;
        
        // Just launch nothing on a null shell
        Shell shell = FlexLaunchingUIPlugin.getShell();
        if (shell == null)
            return Boolean.FALSE;

        // Same layout as the project-specific handler, plus a paragraph before the question.
        StringBuffer sb = new StringBuffer();
        String flashPlayerPath = null;
        try
        {
        	flashPlayerPath = installedFlashPlayerVersion.getFlashPlayer().getCanonicalPath();
        }
        catch (IOException ioe)
        {
        	// fall back on the original path
        	flashPlayerPath = installedFlashPlayerVersion.getFlashPlayer().getPath();
        }

        // Show the user which Player is being launched
        sb.append(flashPlayerPath);
        sb.append(fNewline + fNewline);
        
        // Describe what's wrong:
        sb.append(com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerTooOldStatusHandler.mainMessage"));  //$NON-NLS-1$
        sb.append(fNewline + fNewline); 
        
        sb.append(MessageFormat.format(com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerTooOldStatusHandler.installedPlayerVersion"), installedFlashPlayerVersion)); //$NON-NLS-1$
        sb.append(fNewline);   
        // The required version here is the fixed global minimum, not a per-project requirement.
        sb.append(MessageFormat.format(com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerTooOldStatusHandler.requiredPlayerVersion"), LaunchingUtils.MIN_PLAYER_VERSION)); //$NON-NLS-1$
        sb.append(fNewline + fNewline); 
        
        sb.append(com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerTooOldStatusHandler.onlyRequiredForDevelopers")); //$NON-NLS-1$
        sb.append(fNewline + fNewline);
        
        sb.append(com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerTooOldStatusHandler.stillLaunchQuestion")); //$NON-NLS-1$
        
        // Put all the messages together
        String messageText = sb.toString();
        
        String dialogTitle = com.adobe.flexbuilder.launching.ui.Messages.getString("FlashPlayerTooOldStatusHandler.dialogTitle"); //$NON-NLS-1$
        
        // Ask the user whether to launch anyway.
        MessageDialog youSureDialog = new MessageDialogWithLinkToFlashPlayer(
            shell, dialogTitle, null, messageText, MessageDialog.QUESTION,
            new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
            // Default button - "No"
            1);

        // Only Yes (index 0) proceeds; the default button is No.
        youSureDialog.open();

        int returnValue = youSureDialog.getReturnCode();
        if (returnValue == 0)
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
}

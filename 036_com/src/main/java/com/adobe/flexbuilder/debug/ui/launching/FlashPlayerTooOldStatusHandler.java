/*
 * Tells the user that the installed player is older than the version the launch requires and asks
 * whether to launch anyway, returning TRUE only for Yes. The source must be a FlashPlayerVersion.
 * Its player file path and its own formatted value fill the message, and the minimum comes from
 * FlexLaunchDelegate.MIN_PLAYER_VERSION. The message is built in a fixed order (path, main text,
 * installed and required versions, a note, then the question), with blank lines made from the
 * inherited fNewline.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.launching.ui.status_handlers.AbstractStatusHandler;
import com.adobe.flexbuilder.debug.launching.FlexLaunchDelegate;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.util.FlashPlayerVersion;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class FlashPlayerTooOldStatusHandler extends AbstractStatusHandler
{
    /**
     * Handles the status by telling the user that the installed flash player is older than the required version
     * and asking whether to launch anyway.
     * 
     * @throws CoreException
     */
    public Object handleStatus(IStatus status, Object source) throws CoreException
    {
        FlashPlayerVersion flashPlayerVersion = (FlashPlayerVersion) source;

        Shell shell = FlexDebugUIPlugin.getShell();

        // No shell means no dialog, so the answer is taken as No.
        if (shell == null)
            return Boolean.FALSE;

        StringBuffer msg = new StringBuffer();
        String playerLocation = null;

        try
        {
            playerLocation = flashPlayerVersion.getFlashPlayer().getCanonicalPath();
        }
        catch (IOException e)
        {
            // If the canonical path cannot be resolved, the raw path is shown.
            playerLocation = flashPlayerVersion.getFlashPlayer().getPath();
        }

        msg.append(playerLocation);
        msg.append(fNewline + fNewline);
        msg.append(Messages.getString("FlashPlayerTooOldStatusHandler.mainMessage")); //$NON-NLS-1$
        msg.append(fNewline + fNewline);
        // The version object is the {0} argument, so its toString text is what appears in the
        // message.
        msg.append(MessageFormat.format(Messages.getString("FlashPlayerTooOldStatusHandler.installedPlayerVersion"), //$NON-NLS-1$
                flashPlayerVersion));
        msg.append(fNewline);
        msg.append(MessageFormat.format(Messages.getString("FlashPlayerTooOldStatusHandler.requiredPlayerVersion"), //$NON-NLS-1$
                FlexLaunchDelegate.MIN_PLAYER_VERSION)); 
        msg.append(fNewline + fNewline);
        msg.append(Messages.getString("FlashPlayerTooOldStatusHandler.onlyRequiredForDevelopers")); //$NON-NLS-1$
        msg.append(fNewline + fNewline);
        msg.append(Messages.getString("FlashPlayerTooOldStatusHandler.stillLaunchQuestion")); //$NON-NLS-1$

        String message = msg.toString();

        String dialogTitle = Messages.getString("FlashPlayerTooOldStatusHandler.dialogTitle"); //$NON-NLS-1$

        // No is the default button, so pressing Enter does not launch.
        MessageDialog dialog = new MessageDialogWithLinkToFlashPlayer(shell, dialogTitle, null, message,
                MessageDialog.WARNING, new String[]
                { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);

        dialog.open();

        // Yes is index 0, which equals MessageDialog.OK; closing the dialog or choosing No gives
        // FALSE.
        if (dialog.getReturnCode() == MessageDialog.OK)
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }
}

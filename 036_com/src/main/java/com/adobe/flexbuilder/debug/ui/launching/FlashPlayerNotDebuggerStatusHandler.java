/*
 * Shows a warning dialog when the player chosen for a launch is not a debugger version, and
 * reports the user's choice as a Boolean. The source must be a PlayerIsNotAS3DebuggerInfo, whose
 * player path heads the message before the question.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.launching.ui.status_handlers.AbstractStatusHandler;
import com.adobe.flexbuilder.debug.launching.PlayerIsNotAS3DebuggerInfo;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class FlashPlayerNotDebuggerStatusHandler extends AbstractStatusHandler
{
    /**
     * Handles the status by asking the user if they want to download the debugger version. If this dialog is called,
     * the user has a non-debugger version of the flash player installed.
     * 
     * @throws CoreException
     */
    public Object handleStatus(IStatus status, Object source) throws CoreException
    {
        PlayerIsNotAS3DebuggerInfo info = (PlayerIsNotAS3DebuggerInfo) source;

        Shell shell = FlexDebugUIPlugin.getShell();

        // Without a shell no dialog can be shown, so the answer is taken as No.
        if (shell == null)
            return Boolean.FALSE;

        String playerLocation = null;

        try
        {
            // The canonical path resolves links and relative parts; if that fails, the path as
            // given is shown instead.
            playerLocation = info.getPlayer().getPath().getCanonicalPath();
        }
        catch (IOException e)
        {
            playerLocation = info.getPlayer().getPath().getPath();
        }

        String message = playerLocation + fNewline + fNewline
                + Messages.getString("FlashPlayerNotDebuggerStatusHandler.playerIsNotDebuggerQuestion"); //$NON-NLS-1$

        String dialogTitle = Messages.getString("FlashPlayerNotDebuggerStatusHandler.playerIsNotDebuggerDialogTitle"); //$NON-NLS-1$

        // The buttons are Yes at index 0 and No at index 1, with No as the default.
        MessageDialog dialog = new MessageDialogWithLinkToFlashPlayer(shell, dialogTitle, null, message,
                MessageDialog.WARNING, new String[]
                { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);

        dialog.open();

        // The return code is the index of the pressed button. Yes gives 0, which equals
        // MessageDialog.OK, so only Yes yields TRUE; No or any other outcome yields FALSE.
        if (dialog.getReturnCode() == MessageDialog.OK)
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }
}

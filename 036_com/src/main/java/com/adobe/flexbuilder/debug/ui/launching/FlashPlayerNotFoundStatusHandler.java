/*
 * Warns that no player was found and returns TRUE only when the user answers Yes. The source is a
 * File that may be null; when it is present, its path heads the message before the question.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.launching.ui.status_handlers.AbstractStatusHandler;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class FlashPlayerNotFoundStatusHandler extends AbstractStatusHandler
{
    /**
     * Handles the status by asking the user if they want to download the debugger version.
     * 
     * @throws CoreException
     */
    public Object handleStatus(IStatus status, Object source) throws CoreException
    {
        File playerFile = (File) source;

        Shell shell = FlexDebugUIPlugin.getShell();

        // Without a shell no dialog can be shown, so the answer is No.
        if (shell == null)
            return Boolean.FALSE;

        String playerLocation = null;

        try
        {
            // A null source leaves playerLocation null, so the message is just the question.
            if (playerFile != null)
                playerLocation = playerFile.getCanonicalPath();
        }
        catch (IOException e)
        {
            // Reached only with a non-null file, since a null file never calls getCanonicalPath.
            playerLocation = playerFile.getPath();
        }

        String message = ""; //$NON-NLS-1$

        if (playerLocation != null)
        {
            message += playerLocation + fNewline + fNewline;
        }

        message += Messages.getString("FlashPlayerNotFoundStatusHandler.playerNotFoundQuestion"); //$NON-NLS-1$

        String dialogTitle = Messages.getString("FlashPlayerNotFoundStatusHandler.playerIsNotDebuggerDialogTitle"); //$NON-NLS-1$

        // Yes/No dialog with No, index 1, as the default button.
        MessageDialog dialog = new MessageDialogWithLinkToFlashPlayer(shell, dialogTitle, null, message,
                MessageDialog.WARNING, new String[]
                { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);

        dialog.open();

        // Yes is button 0, which equals MessageDialog.OK; any other return code gives FALSE.
        if (dialog.getReturnCode() == MessageDialog.OK)
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }
}

/*
 * Asks the user in a yes/no dialog whether to install the runtime named by the launch, and returns
 * the answer as a Boolean. A RuntimeVersionInfo source supplies the version text and an emulator
 * flag; any other source is shown through its toString. syncExec blocks until the dialog closes,
 * so result is set before it is returned.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui.status_handlers;

import com.adobe.flashbuilder.launching.multiplatform.ui.Messages;
import com.adobe.flashbuilder.launching.multiplatform.ui.internal.MultiPlatformLaunchingUIPlugin;
import com.adobe.flexide.launching.multiplatform.RuntimeVersionInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class InstallAIRRuntimeStatusHandler implements IStatusHandler {

    /**
     * Holds the dialog answer; it is a field because an anonymous Runnable cannot assign a local
     * variable of the enclosing method.
     */
    private boolean result;

    public Object handleStatus( final IStatus status, final Object source ) throws CoreException {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                String sourceString;
                boolean isEmulator;

                if (source instanceof RuntimeVersionInfo) {
                    sourceString = ((RuntimeVersionInfo) source).getRuntimeVersion().toString();
                    isEmulator = ((RuntimeVersionInfo) source).getIsEmulator();
                } else {
                    sourceString = source.toString();
                    isEmulator = false;
                }

                String dialogMessage;
                // Emulator targets get their own message key, and both keys take the version text
                // as their single argument.
                if (!isEmulator) {
                    dialogMessage = Messages.format("InstallAIRRuntimeStatusHandler.dialog.message", sourceString); //$NON-NLS-1$
                } else {
                    dialogMessage = Messages.format("InstallAIRRuntimeStatusHandlerEmulator.dialog.message", //$NON-NLS-1$
                            sourceString);
                }

                // The title is formatted with source.toString rather than the version text, so for
                // a RuntimeVersionInfo the title and message can show different strings.
                result = MessageDialog.openQuestion(MultiPlatformLaunchingUIPlugin.getShell(), Messages.format(
                        "InstallAIRRuntimeStatusHandler.dialog.title", source.toString()), //$NON-NLS-1$
                        dialogMessage);
            }
        });

        return result;
    }
}

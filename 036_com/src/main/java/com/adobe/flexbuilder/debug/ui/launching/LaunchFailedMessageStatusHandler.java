/*
 * Shows a modal error dialog with a single OK button for a failed launch, using param as the
 * message. The status is not read, the result is always null, and nothing is shown when no shell
 * is available.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.launching.ui.status_handlers.AbstractStatusHandler;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.ui.dialogs.MessageDialogForPotentiallyVeryWideMessages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class LaunchFailedMessageStatusHandler extends AbstractStatusHandler
{
	public Object handleStatus(IStatus status, Object param) throws CoreException
	{
		Shell shell = FlexDebugUIPlugin.getShell();
		if(shell == null) return null;		

		// param must be a String; any other type throws ClassCastException.
		String message = (String) param;
		String title = Messages.getString("LaunchFailedMessageStatusHandler.DialogTitle"); //$NON-NLS-1$
		MessageDialog dialog = new MessageDialogForPotentiallyVeryWideMessages(shell, title, null, // accept the default window icon
													message, MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
		dialog.open();
		return null;
	}		
}

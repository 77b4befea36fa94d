/*
 * Shows a Yes/No warning that the SWF is not compiled for debugging and returns Boolean.TRUE only
 * when Yes is chosen; with no shell it returns FALSE without asking.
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

public class SwfNotDebuggableStatusHandler extends AbstractStatusHandler
{
	public Object handleStatus(IStatus status, Object source) throws CoreException
	{
		Shell shell = FlexDebugUIPlugin.getShell();
		if(shell == null) return Boolean.FALSE;
		
		String message = ""; //$NON-NLS-1$		
		// A String source becomes a leading paragraph: the text, then fNewline twice, then the
		// fixed question. Any other source, null included, leaves only the question.
		if(source instanceof String) message = new StringBuffer(String.valueOf((String)source)).append(fNewline).append(fNewline).toString();
		message = new StringBuffer(String.valueOf(message)).append(Messages.getString("SwfNotDebuggableStatusHandler.SwfNotCompiledForDebuggingQuestion")).toString(); //$NON-NLS-1$
		String title = Messages.getString("SwfNotDebuggableStatusHandler.DialogTitle"); //$NON-NLS-1$
		// No, at index 1, is the default button, so pressing Enter answers No; closing the dialog
		// also yields a code other than 0 and so FALSE.
		MessageDialog dialog = new MessageDialogForPotentiallyVeryWideMessages(shell, title, null, // accept the default window icon
				message, MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1); // 'No' is the default
		dialog.open();

		if (dialog.getReturnCode() == 0) // 0 means YES_LABEL, 1 means NO_LABEL
		{
			return Boolean.TRUE;
		}
		
		return Boolean.FALSE;
	}
}

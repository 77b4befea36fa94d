package com.adobe.flexbuilder.launching.ui.status_handlers;

import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;
import com.adobe.flexbuilder.ui.dialogs.MessageDialogForPotentiallyVeryWideMessages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Displays a dialog asking user what to do about a SWF not being debuggable.
 */
public class SwfNotDebuggableStatusHandler extends AbstractStatusHandler
{
	//--------------------------------------------------------------------------
	//
	// Public Methods
	//
	//--------------------------------------------------------------------------
	
	/** {@inheritDoc}.
	 * @return Boolean.TRUE if the user chooses Yes,
	 * Boolean.FALSE otherwise. 
	 */
	public Object handleStatus(final IStatus status, final Object source)
		throws CoreException
	{
		final Shell shell = FlexLaunchingUIPlugin.getShell();
		
		// Returning FALSE without a shell treats the question as answered No.
		if( shell == null )
		{
			// no shell, can't show dialog
			return Boolean.FALSE;
		}
		
		String message = ""; //$NON-NLS-1$
		// if we got additional information in 'source', that might be why we
		// were unable to debug the SWF, add that info to the message
		if( source instanceof String )
		{
			// Source text comes first, then a blank line, then the question; a non-String source
			// adds nothing.
			message += ((String)source) + fNewline + fNewline;
		}
		
		message += com.adobe.flexbuilder.launching.ui.Messages.getString( "SwfNotDebuggableStatusHandler.SwfNotCompiledForDebuggingQuestion" ); //$NON-NLS-1$
		
		final String title =
			com.adobe.flexbuilder.launching.ui.Messages.getString( "SwfNotDebuggableStatusHandler.DialogTitle" ); //$NON-NLS-1$
		
		// No is the default button, so pressing Enter declines.
		final MessageDialog messageDialog =
			new MessageDialogForPotentiallyVeryWideMessages(
				shell,
				title,
				null,
				message,
				MessageDialog.WARNING,
				new String[] {
					IDialogConstants.YES_LABEL,
					IDialogConstants.NO_LABEL },
				1 // No button is default
				);
		
		messageDialog.open();
		
		final int returnValue = messageDialog.getReturnCode();
		
		// Yes is button 0, whose return code equals Window.OK; No or closing the dialog returns
		// FALSE.
		if( returnValue == Window.OK )
		{
			return Boolean.TRUE;
		}
		else
		{
			return Boolean.FALSE;
		}
	}
}

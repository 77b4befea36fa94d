package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.debug.launching.FlexLaunchDelegate;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.ui.dialogs.MessageDialogForPotentiallyVeryWideMessages;
import com.adobe.flexbuilder.util.FlashPlayerVersion;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class FlashPlayerTooOldStatusHandler extends AbstractStatusHandler {

	
	/**
	 * Shows a warning naming the player executable and the found and required versions, and
	 * returns TRUE only if the user chooses to launch anyway.
	 */
	public Object handleStatus(
			IStatus status, Object source) throws CoreException{
		// The source must be the FlashPlayerVersion that was found; any other type fails this
		// cast.
		FlashPlayerVersion foundVersion = (FlashPlayerVersion) source;
		Shell shell = FlexDebugUIPlugin.getShell();
		// With no shell the question cannot be asked, so the launch is treated as declined.
		if (shell == null){
			return Boolean.FALSE;
		}
		
		StringBuffer sb = new StringBuffer();
		
		// Get the location of the executable.  We try to canonicalize this
		// path ("swfplayer.exe" alone looks confusing) though we need to be
		// robust to failure.
		String executablePath = null;
		try{
			// Falling back to the raw path still shows the user something when canonicalization
			// throws.
			executablePath = foundVersion.getFlashPlayer().getCanonicalPath();
		} catch (IOException e) {
			executablePath = 
				foundVersion.getFlashPlayer().getPath();
		}
		sb.append(executablePath);

		// Add blank line
		sb.append((new StringBuffer(String.valueOf(fNewline))).append(fNewline).toString());

		// Append main message
		sb.append(Messages.getString("FlashPlayerTooOldStatusHandler.mainMessage")); //$NON-NLS-1$

		// Add blank line
		sb.append((new StringBuffer(String.valueOf(fNewline))).append(fNewline).toString()); 

		// Include the exact versions of Flash Player found and needed
		sb.append(
				MessageFormat.format(
						Messages.getString("FlashPlayerTooOldStatusHandler.installedPlayerVersion"),  //$NON-NLS-1$
						foundVersion));
		sb.append(fNewline);
		sb.append(
				MessageFormat.format(
						Messages.getString("FlashPlayerTooOldStatusHandler.requiredPlayerVersion"),  //$NON-NLS-1$
						FlexLaunchDelegate.MIN_PLAYER_VERSION));

		// Add blank line
		sb.append((new StringBuffer(String.valueOf(fNewline))).append(fNewline).toString());

		// Ask if continue
		sb.append(Messages.getString("FlashPlayerTooOldStatusHandler.stillLaunchQuestion")); //$NON-NLS-1$
		
		String message = sb.toString();
		String title = Messages.getString("FlashPlayerTooOldStatusHandler.dialogTitle"); //$NON-NLS-1$
		
		// No is the default button, so pressing Enter does not launch the old player.
		MessageDialog dialog = new MessageDialogForPotentiallyVeryWideMessages(
				shell, title, null, message, MessageDialog.WARNING,
				new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 
				1);
		
		dialog.open();
		int returnValue = dialog.getReturnCode();
		// Button index 0 is Yes, so only an explicit Yes allows the launch; No, the default at
		// index 1, or closing the dialog with Escape or the window button returns false.
		if (returnValue == 0){
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
}

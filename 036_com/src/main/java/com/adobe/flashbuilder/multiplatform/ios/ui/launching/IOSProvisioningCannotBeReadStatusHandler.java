/*
 * Warns that a provisioning file cannot be read and lets the user continue or cancel. It returns
 * Boolean true only when the dialog result is not Window.CANCEL. A toggle, unchecked at first,
 * lets a continuing user add the source path to the platform manager's ignored list. The dialog
 * runs modally inside syncExec, so the result is known when handleStatus returns.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.launching;

import com.adobe.flashbuilder.multiplatform.ios.ui.internal.IOSUIPlugin;
import com.adobe.flexide.multiplatform.ios.IOSPlatformManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class IOSProvisioningCannotBeReadStatusHandler implements IStatusHandler
{

	/**
	 * Set inside the UI runnable and read after syncExec returns.
	 */
	private boolean	result	= false;

	/**
	 * @see org.eclipse.debug.core.IStatusHandler#handleStatus(org.eclipse.core.runtime.IStatus, java.lang.Object)
	 */
	public Object handleStatus( final IStatus status, final Object source ) throws CoreException
	{

		Display.getDefault().syncExec( new Runnable()
		{

			public void run()
			{
				MessageDialogWithToggle dialog = new MessageDialogWithToggle( IOSUIPlugin.getShell(),
					Messages.getString( "IOSProvisioningCannotBeReadStatusHandler.Title" ), //$NON-NLS-1$
					null, status.getMessage(), MessageDialog.WARNING,
					new String[] {
						Messages.getString( "IOSProvisioningCannotBeReadStatusHandler.ContinueButton" ),Messages.getString( "IOSProvisioningCannotBeReadStatusHandler.CancelButton" ) }, 0, Messages.getString( "IOSProvisioningCannotBeReadStatusHandler.ToggleMessage" ), //$NON-NLS-1$
					false );
				dialog.open();

				// The cancel button has index 1, which equals Window.CANCEL; the continue button
				// returns 0.
				if ( dialog.getReturnCode() != Window.CANCEL )
				{
					result = true;
					boolean toggleState = dialog.getToggleState();
					// If the user wants to ignore the read problem, store the
					// file path that we got the problem for, so that future
					// problems with this file can be ignored too.
					if ( toggleState )
					{
						// The source is cast to IPath only on this path.
						IOSPlatformManager.getManager().addProvisioningFileToIgnoredList( (IPath) source );
					}
				}
			}
		} );

		// The boolean is autoboxed to Boolean for the Object return type.
		return result;
	}
}

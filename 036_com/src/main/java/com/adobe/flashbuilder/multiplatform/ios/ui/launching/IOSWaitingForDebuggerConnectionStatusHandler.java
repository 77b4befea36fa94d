/*
 * Shows a cancel-only dialog while the debug session manager listens for the app on the device.
 * The accept timeout is raised to Integer.MAX_VALUE before waiting. A waiter thread polls every
 * 100 ms and closes the dialog once the monitor is canceled or listening stops, then restores the
 * timeout to 120000 in a finally block. handleStatus queues this work with asyncExec and returns
 * at once, so its Boolean reflects only cancellations made before that point.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.launching;

import com.adobe.flashbuilder.multiplatform.ios.ui.internal.IOSUIPlugin;
import com.adobe.flexide.launching.FlexLaunchUtils;
import com.adobe.flexide.multiplatform.ios.launching.IOSOnDevicePackageInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Status handler that shows a dialog while waiting for the debugger to connect to the app on the device. The dialog is
 * closed when the connection is made or the user cancels.
 */
public class IOSWaitingForDebuggerConnectionStatusHandler implements IStatusHandler
{

	/**
	 * @see org.eclipse.debug.core.IStatusHandler#handleStatus(org.eclipse.core.runtime.IStatus, java.lang.Object)
	 */
	public Object handleStatus( IStatus status, Object source ) throws CoreException
	{
		// The source is cast without a type check, so any other kind of source throws
		// ClassCastException.
		final IOSOnDevicePackageInfo info = (IOSOnDevicePackageInfo) source;
		final IProgressMonitor monitor = info.getProgressMonitor();
		Display.getDefault().asyncExec( new Runnable()
		{
			public void run()
			{
				// The maximum timeout keeps the session manager listening as long as this dialog
				// waits; the waiter thread resets it.
				FlexLaunchUtils.getSessionManager().setPreference( "$accepttimeout", Integer.MAX_VALUE ); //$NON-NLS-1$
				// Cancel is the only button, at index 0.
				final MessageDialog dialog = new IOSPackagingCompletedMessageDialog( IOSUIPlugin.getShell(),
						Messages.getString( "IOSWaitingForDebuggerConnectionStatusHandler.Title" ), //$NON-NLS-1$
						null, Messages.format( "IOSWaitingForDebuggerConnectionStatusHandler.Message", info.getAppName() ), //$NON-NLS-1$
						-1, new String[] { IDialogConstants.CANCEL_LABEL }, 0 )
				{
					protected boolean isDebug()
					{
						return true;
					}

					protected Control createCustomArea( Composite parent )
					{
						// Appends to the superclass's custom area, which is expected to be a
						// Composite.
						Composite customArea = (Composite) super.createCustomArea( parent );

						Label infoLabel = new Label( customArea, SWT.WRAP );
						GridData gd = new GridData( GridData.FILL_HORIZONTAL );
						gd.verticalIndent = 10;
						infoLabel.setLayoutData( gd );
						infoLabel.setText( Messages.getString( "IOSWaitingForDebuggerConnectionStatusHandler.WaitingMessage" ) ); //$NON-NLS-1$
						ProgressBar bar = new ProgressBar( customArea, SWT.INDETERMINATE );
						gd = new GridData( GridData.FILL_HORIZONTAL );
						bar.setLayoutData( gd );

						return customArea;
					}

					// The monitor is canceled before super closes the dialog, so the waiter loop
					// exits on its next poll.
					protected void buttonPressed( int buttonId )
					{
						monitor.setCanceled( true );
						super.buttonPressed( buttonId );
					}

					protected IPath getPackageFolderPath()
					{
						// Returns the package's parent folder; for example, a path ending in
						// out/App.ipa gives one ending in out.
						return info.getPackagePath().removeLastSegments( 1 );
					}
				};

				// Started before open, because open blocks this UI runnable until the dialog
				// closes.
				Thread t = new Thread( "Debugger Connection Waiter Thread" ) //$NON-NLS-1$
				{
					public void run()
					{
						try
						{
							// Waits in 100 ms steps; interrupts are swallowed, so only
							// cancellation or a stop in listening ends the wait.
							while ( !monitor.isCanceled() && FlexLaunchUtils.getSessionManager().isListening() )
							{
								try
								{
									sleep( 100 );
								}
								catch ( InterruptedException e )
								{

								}
							}
							// The dialog must be closed on the UI thread; syncExec runs it there.
							Display.getDefault().syncExec( new Runnable()
							{
								public void run()
								{
									dialog.close();
								}
							} );
						}
						finally
						{
							// The finally block restores the timeout even if the loop or the close
							// throws.
							FlexLaunchUtils.getSessionManager().setPreference( "$accepttimeout", 120000 ); //$NON-NLS-1$
						}
					}
				};
				t.start();

				// open blocks this runnable but keeps the event loop running, so button clicks and
				// the waiter's syncExec close are still handled.
				dialog.open();
			}
		} );
		// The dialog is queued with asyncExec, so this check does not wait for the user; it sees
		// only cancellations already made on the monitor.
		if ( monitor.isCanceled() )
			return false;
		else
			return true;
	}
}

/*
 * Shows a non-blocking progress dialog while iOS packaging runs and returns a listener that closes
 * the dialog when packaging completes. handleStatus builds and opens the dialog inside a
 * synchronous UI-thread runnable, which stores the new listener in a field that is read right
 * after the runnable returns. The first button only dismisses the dialog and lets packaging
 * continue. The second button also marks the package info's progress monitor as canceled. Any
 * source that is not an IOSOnDevicePackageInfo gets null and no dialog.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.launching;

import com.adobe.flashbuilder.multiplatform.ios.ui.internal.IOSUIPlugin;
import com.adobe.flexide.multiplatform.ios.launching.IIOSPackagingListener;
import com.adobe.flexide.multiplatform.ios.launching.IOSOnDevicePackageInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Status handler for IOS export progress. Clients should only use this if
 * additional packaging needs to be done before launching the app. The caller
 * will be returned with an IIOSPackagingListener object which will be notified
 * when packaging is complete. It will NOT notify for cancellations.
 * 
 */
public class IOSPackagingInProgressStatusHandler implements IStatusHandler
{

	/**
	 * Written inside the UI runnable and read once syncExec returns; syncExec waits for the
	 * runnable, so the returned value is the one this call created.
	 */
	private IIOSPackagingListener	listener;

    /**
     * @see org.eclipse.debug.core.IStatusHandler#handleStatus(org.eclipse.core.runtime.IStatus,
     * java.lang.Object)
     */
    public Object handleStatus( IStatus status, Object source ) throws CoreException
    {
        // No dialog is built in this case, and the caller receives no listener to notify.
        if ( !(source instanceof IOSOnDevicePackageInfo) )
            return null;

        final IOSOnDevicePackageInfo info = (IOSOnDevicePackageInfo)source;
        // syncExec rather than asyncExec, so the listener is assigned before handleStatus returns
        // it.
        Display.getDefault().syncExec( new Runnable()
        {
            public void run()
            {
                // Button index 0 is "run in background" and index 1 is Cancel; index 0 is the
                // default button; no title image or message text is passed.
                MessageDialog dialog = new MessageDialog( IOSUIPlugin.getShell(), Messages
                    .getString( "IOSPackagingInProgressStatusHandler.Title" ), //$NON-NLS-1$
                    null, null, -1, new String[] {
                        Messages.getString( "IOSPackagingInProgressStatusHandler.RunInBackground" ), IDialogConstants.CANCEL_LABEL }, 0 ) //$NON-NLS-1$
                {

                    protected Control createCustomArea( Composite parent )
                    {
                        Composite customArea = new Composite( parent, SWT.NONE );
                        GridData gd = new GridData( SWT.LEFT, SWT.TOP, true, true );
                        // A preferred width of 560 pixels gives the SWT.WRAP labels a width to
                        // wrap at.
                        gd.widthHint = 560;
                        customArea.setLayoutData( gd );
                        customArea.setLayout( new GridLayout( ) );

                        Label infoLabel = new Label( customArea, SWT.WRAP );
                        infoLabel.setText( com.adobe.flexide.multiplatform.ios.launching.Messages.format( "IOSOnDeviceLaunchHandler.PackagingInfo", new Object[] { info.getAppName() } ) ); //$NON-NLS-1$
                        infoLabel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

                        // Indeterminate because no amount of progress is reported to this dialog.
                        ProgressBar bar = new ProgressBar( customArea, SWT.INDETERMINATE );
                        gd = new GridData( GridData.FILL_HORIZONTAL );
                        gd.verticalIndent = 20;
                        bar.setLayoutData( gd );
                        
                        // An empty label acts as a spacer row in the single-column grid.
                        new Label( customArea, SWT.NONE );
                        
                        Label additionalInfoLabel = new Label( customArea, SWT.WRAP );
                        additionalInfoLabel.setText( Messages.getString( "IOSPackagingInProgressStatusHandler.AdditionalInfo" ) ); //$NON-NLS-1$
                        additionalInfoLabel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
                        
                        return customArea;
                    }

                    protected void buttonPressed( int buttonId )
                    {
                        // super.buttonPressed stores the id as the return code and closes the
                        // dialog for either button, so only id 1 (Cancel) goes on to cancel the
                        // packaging monitor.
                        super.buttonPressed( buttonId );
                        if ( buttonId == 1 )
                            info.getProgressMonitor().setCanceled( true );
                    }
                };

                // Created before open so the listener holds the same dialog instance that the user
                // sees.
                listener = new IOSPackagingListener( dialog );

                // Without this, open would block the UI runnable, and syncExec would hold the
                // caller until the user closed the dialog.
                dialog.setBlockOnOpen( false );
                dialog.open();
            }
        } );
        return listener;
    }

    /**
     * Closes the given progress dialog on the UI thread when packaging finishes; this class has no
     * callback for cancellation.
     */
    class IOSPackagingListener implements IIOSPackagingListener
    {

        private MessageDialog fDialog;

        public IOSPackagingListener( MessageDialog dialog )
        {
            fDialog = dialog;
        }

        /**
         * @see IIOSPackagingListener#packagingCompleted()
         */
        public void packagingCompleted()
        {
            if ( fDialog != null )
            {
                // Closing must happen on the UI thread; syncExec also makes packagingCompleted
                // wait until the close has run.
                Display.getDefault().syncExec( new Runnable()
                {
                    public void run()
                    {
                        fDialog.close();
                    }
                } );
            }
        }

    }
}

/*
 * Asks for a certificate's password in a modal dialog on the UI thread and returns the text
 * entered, or null when the dialog does not end with OK. The source is used as the IPath of the
 * certificate file. Every edit to the field is checked with CertificateManager.validatePassword,
 * and the OK button is enabled only while that check passes. The password and rememberPassword
 * fields are written by widget listeners on the UI thread and read after syncExec returns. When
 * the checkbox was ticked, the result is stored through CertificateManager.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.launching;

import com.adobe.flashbuilder.multiplatform.ios.ui.internal.IOSUIPlugin;
import com.adobe.flexbuilder.project.air.export.CertificateManager;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Asks the user for the password of a certificate and returns it, or null if
 * the dialog was cancelled.
 */
public class IOSPasswordNeededStatusHandler implements IStatusHandler
{
    /**
     * Holds the current field text: set to "" when the dialog contents are built, updated on each
     * edit, set to null when the dialog is not closed with OK, and then returned.
     */
    String password = null;
    /**
     * Mirrors the checkbox state; read after the dialog closes.
     */
    boolean rememberPassword = false;

    /**
     * @see org.eclipse.debug.core.IStatusHandler#handleStatus(org.eclipse.core.runtime.IStatus,
     * java.lang.Object)
     */
    @Override
    public Object handleStatus( IStatus status, Object source ) throws CoreException
    {
        // A source that is not an IPath causes a ClassCastException here.
        final File certificate = ( ( IPath )source ).toFile();
        // open() blocks by default, so syncExec returns only after the dialog has closed and the
        // fields hold their final values.
        Display.getDefault().syncExec( new Runnable()
        {
            @Override
            public void run()
            {
                // Button 0 is OK and button 1 is Cancel; passwordChanged enables and disables
                // index 0.
                MessageDialog dialog = new MessageDialog( IOSUIPlugin.getShell(), Messages
                        .getString( "IOSPasswordNeededStatusHandler.Title" ), null, //$NON-NLS-1$
                        Messages.format( "IOSPasswordNeededStatusHandler.Message", certificate.getName() ), //$NON-NLS-1$
                        MessageDialog.QUESTION, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0 )
                {
                    private Label messageLabel;
                    private Label messageImage;
                    private Composite messageArea;

                    @Override
                    protected Control createCustomArea( Composite parent )
                    {
                        Composite comp = new Composite( parent, SWT.NONE );
                        GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, true );
                        comp.setLayoutData( gridData );
                        comp.setLayout( new GridLayout( 1, false ) );
                        Composite passwordArea = new Composite( comp, SWT.NONE );
                        gridData = new GridData( SWT.FILL, SWT.FILL, true, false );
                        gridData.horizontalIndent = 40;
                        passwordArea.setLayoutData( gridData );
                        // Three columns: the first row holds label, text field and message area;
                        // the second row holds a spacer and the checkbox spanning two columns.
                        passwordArea.setLayout( new GridLayout( 3, false ) );
                        Label label = new Label( passwordArea, SWT.NONE );
                        label.setText( Messages.getString( "IOSPasswordNeededStatusHandler.PasswordLabel" ) ); //$NON-NLS-1$
                        label.setLayoutData( new GridData() );
                        Text passwordText = new Text( passwordArea, SWT.PASSWORD | SWT.BORDER );
                        gridData = new GridData();
                        gridData.widthHint = 100;
                        passwordText.setLayoutData( gridData );
                        passwordText.addModifyListener( new ModifyListener()
                        {
                            @Override
                            public void modifyText( ModifyEvent e )
                            {
                                // Each keystroke copies the text into the field and revalidates,
                                // which keeps the OK state in step with the text.
                                password = ( ( Text )e.getSource() ).getText();
                                passwordChanged();
                            }
                        } );
                        // The third cell shows the validation result as an icon plus text; it
                        // starts empty.
                        messageArea = new Composite( passwordArea, SWT.NONE );
                        gridData = new GridData( SWT.LEFT, SWT.FILL, true, true );
                        gridData.horizontalIndent = 20;
                        messageArea.setLayoutData( gridData );
                        messageArea.setLayout( new GridLayout( 2, false ) );
                        messageImage = new Label( messageArea, SWT.NONE );
                        messageImage.setLayoutData( new GridData() );
                        messageImage.setImage( null );
                        messageLabel = new Label( messageArea, SWT.NONE );
                        messageLabel.setLayoutData( new GridData() );

                        // Fills the first column so the checkbox sits under the text field.
                        new Label( passwordArea, SWT.NONE );
                        Button rememberButton = new Button( passwordArea, SWT.CHECK );
                        rememberButton.setText( Messages.getString( "IOSPasswordNeededStatusHandler.RememberPassword" ) ); //$NON-NLS-1$
                        gridData = new GridData();
                        gridData.horizontalSpan = 2;
                        rememberButton.setLayoutData( gridData );
                        rememberButton.addSelectionListener( new SelectionListener()
                        {

                            @Override
                            public void widgetSelected( SelectionEvent e )
                            {
                                rememberPassword = ( ( Button )e.getSource() ).getSelection();
                            }

                            @Override
                            public void widgetDefaultSelected( SelectionEvent e )
                            {

                            }
                        } );

                        return comp;
                    }

                    @Override
                    protected Control createContents( Composite parent )
                    {
                        // passwordChanged needs button 0 and the message labels, which exist only
                        // after super.createContents has built the custom area and the button bar,
                        // so the initial check must come after this call.
                        Control c = super.createContents( parent );
                        // Starting from "" instead of null lets passwordChanged call length()
                        // safely and sets OK's initial state by validating an empty password.
                        password = ""; //$NON-NLS-1$
                        passwordChanged();
                        return c;
                    }

                    // Enables OK and clears the message when the password validates, then returns
                    // early. If validation fails or throws, OK is disabled. An empty password then
                    // shows no message, and a non-empty one shows the error icon and text.
                    final void passwordChanged()
                    {
                        try
                        {
                            // A GeneralSecurityException or IOException from validation is printed
                            // and treated the same as a rejected password.
                            if ( CertificateManager.validatePassword( certificate, password ) )
                            {
                                getButton( 0 ).setEnabled( true );
                                messageLabel.setText( "" ); //$NON-NLS-1$
                                messageImage.setImage( null );
                                return;
                            }
                        }
                        catch ( GeneralSecurityException e )
                        {
                            e.printStackTrace();
                        }
                        catch ( IOException e )
                        {
                            e.printStackTrace();
                        }

                        getButton( 0 ).setEnabled( false );
                        // An empty field shows no error, so the dialog does not open with an error
                        // message.
                        if ( password.length() == 0 )
                        {
                            messageLabel.setText( "" ); //$NON-NLS-1$
                            messageImage.setImage( null );
                        }
                        else
                        {
                            messageLabel.setText( Messages.getString( "IOSPasswordNeededStatusHandler.PasswordNotValidated" ) ); //$NON-NLS-1$
                            messageImage.setImage( PlatformUI.getWorkbench().getSharedImages()
                                    .getImage( ISharedImages.IMG_OBJS_ERROR_TSK ) );
                        }
                        // Re-lays out the message area for the new text; the early return on
                        // success skips this.
                        messageArea.pack();
                    }
                };

                // Any return code other than 0 (Cancel, or closing the window) discards the typed
                // password, so null is returned.
                if ( dialog.open() != 0 )
                    password = null;
            }
        } );
        
        // Runs on the calling thread after the dialog has closed.
        if ( rememberPassword )
        	CertificateManager.getInstance().setCertificatePassword((IPath)source, password, true);
        
        return password;
    }
}

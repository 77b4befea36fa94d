/*
 * Base message dialog shown after an iOS package is built. Beneath the message it adds a link
 * whose text gives install steps and whose click opens the package folder in the system file
 * browser. The button bar gains a left-aligned link to a deployment help page. Subclasses supply
 * the folder through getPackageFolderPath and choose whether a launch step is included through
 * isDebug.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.launching;

import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformProcessBuilder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class IOSPackagingCompletedMessageDialog extends
        MessageDialog
{
    public IOSPackagingCompletedMessageDialog( Shell parentShell,
            String dialogTitle, Image dialogTitleImage, String dialogMessage,
            int dialogImageType, String[] dialogButtonLabels,
            int defaultIndex )
    {
        super( parentShell, dialogTitle, dialogTitleImage, dialogMessage,
                dialogImageType, dialogButtonLabels, defaultIndex );
    }
    
    protected Control createCustomArea( Composite parent )
    {
        Composite customArea = new Composite( parent, SWT.NONE );
        GridData gd;
        gd = new GridData( SWT.LEFT,
                SWT.TOP, true, true );
        // A width hint of 560 pixels fixes the preferred width of the custom area.
        gd.widthHint = 560;
        customArea.setLayoutData( gd );

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        customArea.setLayout( layout );
        
        Link revealPackageLink = new Link( customArea, SWT.NONE );
        gd = new GridData( SWT.LEFT,
                SWT.TOP, true, false );
        // Indents the instruction link 55 pixels from the area's left edge.
        gd.horizontalIndent = 55;
        revealPackageLink.setLayoutData( gd );
        // The format gets two arguments: the reveal-file wording (the macOS text on macOS, the
        // Windows text everywhere else) and the launch step text, which is included only when
        // isDebug is true and is an empty string otherwise.
        revealPackageLink
                .setText( Messages
                        .format(
                                "IOSPackagingCompletedMessageDialog.InstallPackageInstructions",
                                Platform.getOS().equals( Platform.OS_MACOSX )
                                        ? Messages
                                                .getString(
                                                        "IOSPackagingCompletedMessageDialog.RevealFileOSX" )
                                        : Messages
                                                .getString(
                                                        "IOSPackagingCompletedMessageDialog.RevealFileWin" ),
                                isDebug() ? Messages
                                        .getString(
                                                "IOSPackagingCompletedMessageDialog.LaunchApplicationStep" )
                                        : "" ) );
        revealPackageLink.addSelectionListener( new SelectionListener()
        {
            @Override
            public void widgetSelected( SelectionEvent arg0 )
            {
                // Builds a command of an opener plus the folder path: open on macOS, explorer
                // elsewhere. Off macOS the path is first passed through the Windows encoding
                // adjustment.
                List<String> commands = new ArrayList<String>();

                // getPackageFolderPath is called again on every click rather than once when the
                // dialog is built.
                String ipaPath = getPackageFolderPath().toOSString();
                if( Platform.getOS().equals( Platform.OS_MACOSX ) )
                {
                    commands.add( "open" ); //$NON-NLS-1$
                }
                else
                {
                    ipaPath = PathUtils
                            .adjustUrlForWindowsEncodingProblem( ipaPath, true );
                    commands.add( "explorer" ); //$NON-NLS-1$                    
                }
                commands.add( ipaPath );

                try
                {
                    MultiPlatformProcessBuilder processBuilder = new MultiPlatformProcessBuilder();
                    // A failure to start or wait on the process is logged, not shown to the user.
                    processBuilder.execute( commands, new NullProgressMonitor() );
                }
                catch( IOException e )
                {
                    GlobalLog.log( e.getLocalizedMessage(), e );
                }
                catch( InterruptedException e )
                {
                    GlobalLog.log( e.getLocalizedMessage(), e );
                }
            }

            @Override
            public void widgetDefaultSelected( SelectionEvent arg0 )
            {
            }
        } );
        
        return customArea;
    }

    protected abstract IPath getPackageFolderPath();

	/**
	 * Adds one column to the button bar's grid so the link fits before the buttons that the
	 * superclass call then creates. Unequal column widths and horizontal fill let the link take
	 * the leftover space on the left.
	 */
	protected void createButtonsForButtonBar( Composite parent )
	{
		( (GridLayout)parent.getLayout() ).numColumns++;
		( (GridLayout)parent.getLayout() ).makeColumnsEqualWidth = false;
		( (GridData)parent.getLayoutData() ).horizontalAlignment = SWT.FILL;
		Link moreAboutDeploymentLink = new Link( parent, SWT.NONE );
		moreAboutDeploymentLink.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, true, false ) );
		moreAboutDeploymentLink.setText( Messages.getString( "IOSPackagingCompletedMessageDialog.LearnMoreAboutDeploymentLink" ) ); //$NON-NLS-1$

		moreAboutDeploymentLink.addSelectionListener( new SelectionListener()
		{		
			@Override
			public void widgetSelected( SelectionEvent arg0 )
			{
				try
				{
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(LocalizationUtil.localizeGoURL("http://www.vendor.example/go/fb_ios"))); //$NON-NLS-1$
				}
				catch ( PartInitException e )
				{
					GlobalLog.log( null, e );
				}
				catch ( MalformedURLException e )
				{
					GlobalLog.log( null, e );
				}
			}

			@Override
			public void widgetDefaultSelected( SelectionEvent arg0 )
			{
			}		
		});

		// Called last so the link occupies the first column and the buttons follow it.
		super.createButtonsForButtonBar( parent );
	}

    /**
     * Decides whether the install instructions include the launch-application step.
     */
    protected abstract boolean isDebug();
}

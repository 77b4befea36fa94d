package com.adobe.flexbuilder.launching.ui.status_handlers;

import com.adobe.flexbuilder.ui.dialogs.MessageDialogForPotentiallyVeryWideMessages;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Extends MessageDialog to add a public Adobe Flash Player Downloads link
 * to the debugger version of the player.
 */
public class MessageDialogWithLinkToFlashPlayer
	extends MessageDialogForPotentiallyVeryWideMessages
{
	//--------------------------------------------------------------------------
	//
	// Constructor
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Constructor.
	 * 
	 * @param parentShell The parent shell. Can be null.
	 * @param dialogTitle The dialog's title.
	 * @param dialogTitleImage Image to display in the title bar. Can be null.
	 * @param dialogMessage The message the user should see.
	 * @param dialogImageType One of the following SWT types:
	 *   {MessageDialog:ERROR, MessageDialog:INFORMATION, MessageDialog:QUESTION,
	 *    MessageDialog:WARNING, MessageDialog:CONFIRM, MessageDialog:QUESTION_WITH_CANCEL, MessageDialog:NONE}
	 * @param dialogButtonLabels Labels for the dialog buttons.
	 * @param defaultIndex The default button (specified by index).
	 * @see org.eclipse.jface.dialogs.MessageDialog.MessageDialog(Shell, String, Image, String, int, String[], int)
	 */
	public MessageDialogWithLinkToFlashPlayer(final Shell parentShell,
											  final String dialogTitle,
											  final Image dialogTitleImage,
											  final String dialogMessage,
											  final int dialogImageType,
											  final String[] dialogButtonLabels,
											  final int defaultIndex)
	{
		// All arguments go straight to the superclass; this class only adds the custom area.
		super( parentShell,
			   dialogTitle,
			   dialogTitleImage,
			   dialogMessage,
			   dialogImageType,
			   dialogButtonLabels,
			   defaultIndex );
	}
	
	//--------------------------------------------------------------------------
	//
	// Overriden Methods: MessageDialog
	//
	//--------------------------------------------------------------------------

    static final private String FLASH_PLAYER_DOWNLOAD_URL = "http://www.adobe.com/go/flashplayer_debugger";  //$NON-NLS-1$

    /** {@inheritDoc} */
	protected Control createCustomArea(Composite parent)
	{
        // The link text is wrapped in <A> tags so the SWT Link shows the whole label as a
        // clickable hyperlink.
        final Link link = new Link(parent, SWT.NONE);
        link.setText("<A>" + com.adobe.flexbuilder.launching.ui.Messages.getString( "MessageDialogWithLinkToFlashPlayer.flashPlayerDownloads" ) + "</A>"); //$NON-NLS-1$ //$NON-NLS-2$
        // The tooltip uses the same localized address that a click opens, so the user can see
        // where it leads.
        link.setToolTipText( LocalizationUtil.localizeGoURL( FLASH_PLAYER_DOWNLOAD_URL ));
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt)
            {
                try {
                    // The page opens in the external browser, not an editor inside the workbench,
                    // so the dialog stays in place.
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL( LocalizationUtil.localizeGoURL( FLASH_PLAYER_DOWNLOAD_URL )));
                } catch (PartInitException e) {
                   // Failures are only logged; the dialog stays open and the user gets no message.
                   GlobalLog.log( null, e );
                } catch (MalformedURLException e) {
                	GlobalLog.log( null, e );
                }
            }
        });

        // Returning the link puts it in the custom area slot of MessageDialog, below the message.
        return link;
	}
}

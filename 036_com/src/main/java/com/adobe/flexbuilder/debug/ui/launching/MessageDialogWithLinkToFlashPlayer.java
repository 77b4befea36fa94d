/*
 * Message dialog that adds a link below the message, opening the player download page in the
 * system's external browser. The constructor hands every argument to the wide-message base dialog
 * unchanged; only the custom area differs.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.ui.dialogs.MessageDialogForPotentiallyVeryWideMessages;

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
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class MessageDialogWithLinkToFlashPlayer extends MessageDialogForPotentiallyVeryWideMessages
{	
	public MessageDialogWithLinkToFlashPlayer(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
	{
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}

	@Override
	protected Control createCustomArea(Composite parent)
	{
		// The anchor tags make the whole localized text one clickable link, and the tooltip shows
		// the target address.
		Link downloadSiteLink = new Link(parent, SWT.NONE);
		downloadSiteLink.setText("<A>" //$NON-NLS-1$
				 + Messages.getString("MessageDialogWithLinkToFlashPlayer.flashPlayerDownloads") //$NON-NLS-1$
				 +  "</A>"); //$NON-NLS-1$
		downloadSiteLink.setToolTipText(FLASH_PLAYER_DOWNLOAD_URL);
		downloadSiteLink.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// A browser failure or malformed address is only logged; the dialog stays open and
				// the click has no other effect.
				try {
					IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
					IWebBrowser browser = browserSupport.getExternalBrowser();
					browser.openURL(new URL(FLASH_PLAYER_DOWNLOAD_URL));
				}
				catch(PartInitException pie)
				{
					FlexDebugUIPlugin.log(pie);
				}
				catch(MalformedURLException mue)
				{
					FlexDebugUIPlugin.log(mue);
				}
			}
		});
		return downloadSiteLink;
	}

	/**
	 * The same address feeds the tooltip and the browser, and is parsed into a URL on each click.
	 */
	private final static String FLASH_PLAYER_DOWNLOAD_URL = "http://www.adobe.com/go/flashplayer_debugger"; //$NON-NLS-1$
}

/*
 * Shows an information message with OK and Cancel buttons and, below it, a wrapping hyperlink that
 * opens a localized web page in the system's default program. The static open builds the dialog,
 * creates its widgets, focuses OK and reports whether OK was chosen. JFace calls createCustomArea
 * while those widgets are created, and that method also attaches the help context.
 */
package com.adobe.flexbuilder.services.PHPService.zend;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.services.PHPService.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ZendInstallMessageDialog extends MessageDialog 
{	
	/** The help context. */
	private static final String helpId = "com.adobe.flexbuilder.help.ZendInstallDialog"; //$NON-NLS-1$
	private static final String ZEND_AMF_URL = "http://www.adobe.com/go/learn_flex4_zendamf";
	
	public ZendInstallMessageDialog(Shell parentShell, String title, String message) 
	{
		
		// Button index 0 is OK and is also the default. MessageDialog returns the index of the
		// pressed button, so pressing OK yields 0, which equals Window.OK.
		super(	parentShell, 
				title, 
				null, // Title bar image 
				message, 
				MessageDialog.INFORMATION, 
				new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 
				0);

	}
	
	@Override
	protected Control createCustomArea(Composite parent) {
		
		Composite linkComposite = new Composite(parent, SWT.NONE);
		linkComposite.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
		GridLayout layout = new GridLayout(1, false);
		// The 40-pixel side margin indents the link from the dialog edges, and the fill and grab
		// flags let the wrapped text use the full width.
		layout.marginWidth = 40;
		linkComposite.setLayout(layout);
		
		Link link = new Link(linkComposite, SWT.WRAP);
		// Default selection forwards to widgetSelected, so keyboard activation and a mouse click
		// both launch the page.
		link.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				Program.launch(DCDServicePlugin.localizeGoURL(ZEND_AMF_URL));
			}
			
		});
		// The whole localized label sits inside the anchor tags, so all of its text is clickable.
		link.setText("<a>" + Messages.getString("ZendInstaller.install.link") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$	
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpId);
		
		return linkComposite;
	}
	
	/**
	 * Open an information dialog.
	 * 
	 * @param parent
	 *            the parent
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @return true if "Ok" or false if "Cancel" is pressed
	 */
	public static boolean open(Shell parent, String title, String message)
	{
		ZendInstallMessageDialog dialog = new ZendInstallMessageDialog(parent, title, message);
	
		// create must run first, because the buttons do not exist until then and getButton(0)
		// would return null.
		dialog.create();
		dialog.getButton(0).setFocus();
		
		// Cancel returns its index 1 and closing the shell gives another code, so both lead to
		// false.
		if (dialog.open() == Window.OK) 
		{
			return true;
		}
		
		return false;
	}
}

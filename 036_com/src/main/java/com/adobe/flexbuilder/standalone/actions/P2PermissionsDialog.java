package com.adobe.flexbuilder.standalone.actions;

import com.adobe.flexbuilder.util.LocalizationUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Dialog that shows the message, usually after we tried to execute the
 * p2 command, but detected that we didn't have appropriate permissions.
 *
 */
public class P2PermissionsDialog extends MessageDialog
{
	/**
	 * Link target opened from the hint text; it is localized before launching.
	 */
	private static final String URL =
		"http://www.vendor.example/go/p2_updates";

	/**
	 * Create the dialog
	 * @param parentShell usually the application workbench
	 */
	public P2PermissionsDialog(Shell parentShell)
	{
		// Warning dialog with a single OK button, which is also the default (index 0); no custom
		// title image is given.
		super(parentShell,
				Messages.getString("PluginInstallAction.rightsDialogTitle"),
				null,
				Messages.getString("PluginInstallAction.rightsDialogMessage"),
				MessageDialog.WARNING,
				new String[]{IDialogConstants.OK_LABEL},
				0);
	}

	/**
	 * We override to create the text hyperlink with the install steps information.
	 */
	@Override
	protected Control createMessageArea(Composite parent)
	{
		// The base message area is built first so the hyperlink text sits below the standard icon
		// and message.
		super.createMessageArea(parent);
		// Empty label used as a spacer cell in the parent's grid, keeping the link text aligned
		// under the message rather than under the icon.
		new Label(parent, SWT.NONE);

		FormText hint = new FormText(parent, SWT.WRAP);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		// Fixed hints keep the wrapping text from stretching the dialog; without them a long line
		// would widen the dialog to its full length.
		gd.widthHint = 300;
		gd.heightHint = 40;
		hint.setLayoutData(gd);

		hint.addHyperlinkListener(new IHyperlinkListener()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				// Any link in the hint opens the same localized address; the href of the clicked
				// link is ignored.
				Program.launch(LocalizationUtil.localizeGoURL(URL));
			}

			public void linkEntered(HyperlinkEvent e){}
			public void linkExited(HyperlinkEvent e){}
		});

		// Text is parsed as FormText markup (parseTags true) so the bundle entry can hold a link
		// tag; URLs are not auto-expanded.
		hint.setText(Messages.getString("PluginInstallAction.installRightsWarningLink"), true, false);
		return parent;
	}
}

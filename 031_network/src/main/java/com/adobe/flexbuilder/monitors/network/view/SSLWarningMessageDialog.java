package com.adobe.flexbuilder.monitors.network.view;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * A warning about SSL traffic through the network monitor. The message holds a link
 * (&lt;a&gt;...&lt;/a&gt;) that opens the network monitor preference page, where SSL warnings can
 * be ignored.
 */
public class SSLWarningMessageDialog extends MessageDialog
{
	/** Id of the network monitor preference page. */
	public static final String PREFERENCE_PAGE_ID = "com.adobe.flexbuilder.monitors.network.preferences.NetworkMonitorPreferencePage"; //$NON-NLS-1$

	private final String linkMessage;

	protected SSLWarningMessageDialog(Shell parentShell, String title, String message, int type)
	{
		// A null message is passed because the text goes into the Link built in createMessageArea.
		// The only button, OK, is the default at index 0.
		super(parentShell, title, null, null, type, new String[] { IDialogConstants.OK_LABEL }, 0);
		this.linkMessage = message;
	}

	/**
	 * Opens the dialog and waits until it is closed.
	 */
	public static void open(Shell parent, String title, String message, int type)
	{
		new SSLWarningMessageDialog(parent, title, message, type).open();
	}

	@Override
	protected Control createMessageArea(Composite composite)
	{
		// The superclass fills its part first, so the link is added after it.
		super.createMessageArea(composite);
		Link link = new Link(composite, SWT.WRAP);
		link.setText(linkMessage);
		// The width hint lets the link wrap at the minimum message width instead of staying one
		// long line.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
				.hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), SWT.DEFAULT)
				.applyTo(link);
		link.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The warning is closed before the preference page opens, so the two dialogs are
				// never open together.
				close();
				PreferencesUtil.createPreferenceDialogOn(getParentShell(), PREFERENCE_PAGE_ID, null, null).open();
			}
		});
		return composite;
	}
}

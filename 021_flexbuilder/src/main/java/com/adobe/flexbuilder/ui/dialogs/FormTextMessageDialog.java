package com.adobe.flexbuilder.ui.dialogs;

import com.adobe.flexbuilder.ui.UIPlugin;

import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * A message dialog whose message is form text markup ("&lt;form&gt;...&lt;/form&gt;"), so it may
 * hold paragraphs, bold text and links; a link opens in the system browser.
 */
public class FormTextMessageDialog extends MessageDialog
{
	private final String fFormText;
	private final boolean fExpandURLs;

	public FormTextMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
	{
		this(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
				defaultIndex, false);
	}

	/**
	 * @param expandURLs whether plain URLs in the text become links too
	 */
	public FormTextMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex,
			boolean expandURLs)
	{
		// The message area of the base dialog stays empty; the text is shown as form text.
		super(parentShell, dialogTitle, dialogTitleImage, null, dialogImageType, dialogButtonLabels, defaultIndex);
		fFormText = dialogMessage;
		fExpandURLs = expandURLs;
	}

	protected Control createMessageArea(Composite composite)
	{
		// With a null message the base method adds only the image, leaving room for the form text.
		super.createMessageArea(composite);

		FormText text = new FormText(composite, SWT.WRAP);
		// Tags are parsed only when the text starts with "<form>"; any other text is shown as
		// plain text.
		boolean parseTags = fFormText != null && fFormText.startsWith("<form>"); //$NON-NLS-1$
		text.setText(fFormText == null ? "" : fFormText, parseTags, fExpandURLs); //$NON-NLS-1$
		// Takes the dialog's background so the text does not show as a separate box.
		text.setBackground(composite.getBackground());
		text.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				try
				{
					// A null href becomes the string "null", which new URL rejects; that and any
					// browser failure are logged, not shown.
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(
							new URL(String.valueOf(e.getHref())));
				}
				catch (Exception ex)
				{
					UIPlugin.log("Could not open link " + e.getHref(), ex); //$NON-NLS-1$
				}
			}
		});
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// The width hint of 300 dialog units makes long text wrap instead of widening the dialog.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		text.setLayoutData(data);
		return composite;
	}
}

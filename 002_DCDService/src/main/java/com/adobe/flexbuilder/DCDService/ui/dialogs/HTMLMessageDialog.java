/*
 * Shows an error message dialog whose extra area is an embedded browser, filled either with an
 * HTML fragment or with a page loaded from a URL. The two static openers build the dialog with a
 * single OK button, store the HTML text or URL through a setter, and then open it. The content has
 * to be stored before open(), because the dialog reads the fields only when it builds its custom
 * area. When both are set, the HTML text wins.
 */
package com.adobe.flexbuilder.DCDService.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class HTMLMessageDialog extends MessageDialog
{
	/** Browser that displays the note */
	private Browser browser;
	
	/** The HTML text to display */
	private String htmlText;
	
	/** The URL to browse */
	private String url;
	
	/**
	 * Hands every argument unchanged to MessageDialog; the browser content is supplied afterwards
	 * through setHTMLText or setURL.
	 */
	public HTMLMessageDialog( Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, 
							   int dialogImageType, String[] dialogButtonLabels, int defaultIndex )
	{
		super( parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType,
			   dialogButtonLabels, defaultIndex );
	}
	
	/**
	 * Runs while the dialog builds its contents, so it sees only what the setters stored before
	 * open(); it places the browser in a bordered one-column grid and then returns whatever the
	 * base class builds for the parent.
	 */
	protected Control createCustomArea(Composite parent) 
	{
		Composite comp = new Composite( parent, SWT.BORDER );
		
		GridLayout gridLayout = new GridLayout( 1, false );
		gridLayout.verticalSpacing = 1;
		gridLayout.horizontalSpacing = 1;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 1;
		gridLayout.marginWidth = 1;
		gridLayout.marginHeight = 1;
		comp.setLayout( gridLayout );

		browser = new Browser( comp, 8388608 );
		
		// Builds the page background from the parent's colour so the browser blends in, e.g. RGB
		// 240,240,240 gives "#f0f0f0".
		String hexColor = "#" + Integer.toHexString( parent.getBackground().getRGB().red ) +  Integer.toHexString( parent.getBackground().getRGB().green ) + Integer.toHexString( parent.getBackground().getRGB().blue );

		
		// Strip a leading line break from the text
		if ( htmlText != null && htmlText.startsWith( "<br />" ))
			htmlText = htmlText.substring( 6 );
		// HTML text is checked first, so a URL is loaded only when no text was set; with neither
		// set the browser stays empty.
		if ( htmlText != null )
			browser.setText( "<body leftMargin='0' topMargin='0' rightMargin='0' bottomMargin='0' style='word-wrap:break-word' bgColor='" + hexColor + "'><font face=\"arial\" size=\"2\">" + htmlText + "</font></body>" );
		else if ( url != null )
			browser.setUrl( url );
		
		// One GridData is used for both the composite and the browser; the heightHint of 200 gives
		// a preferred height while the fill and grab flags let the area stretch.
		GridData gridData = new GridData( GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL 
				| GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL );
		gridData.heightHint = 200;
		
		comp.setLayoutData( gridData );
		browser.setLayoutData( gridData );
		
		return super.createCustomArea( parent );
	}

	
	public void setHTMLText( String htmlText )
	{
		this.htmlText = htmlText;
	}
	
	public void setURL( String url )
	{
		this.url = url;
	}
	
	/**
	 * Opens an error dialog with one OK button as the default and shows htmlText in the browser.
	 */
	public static void openError( Shell shell, String dialogTitle, String message, String htmlText )
	{	
		HTMLMessageDialog dialog = new HTMLMessageDialog( shell, dialogTitle, null, message,
														  MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
		dialog.setHTMLText( htmlText );
		dialog.open();
	}

	
	/**
	 * Same as openError, but the browser loads the given URL instead of rendering text.
	 */
	public static void openErrorURL( Shell shell, String dialogTitle, String message, String url )
	{	
		HTMLMessageDialog dialog = new HTMLMessageDialog( shell, dialogTitle, null, message,
														  MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
		dialog.setURL( url );
		dialog.open();
	}

}

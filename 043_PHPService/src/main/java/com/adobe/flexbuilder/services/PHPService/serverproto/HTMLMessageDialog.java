/*
 * Extends the JFace message dialog with a browser area below the message that shows either HTML
 * text or a page loaded from a URL. setHTMLText or setURL must be called before open(), because
 * createCustomArea reads those fields while the dialog builds its contents; when both are set the
 * text wins. The static helpers build an error dialog with a single OK button, set one kind of
 * content and open it.
 */
package com.adobe.flexbuilder.services.PHPService.serverproto;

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

@SuppressWarnings("restriction")
public class HTMLMessageDialog extends MessageDialog
{
    public HTMLMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, 
            int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
    {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);

    }
    
    private Browser browser;
    private String htmlText;
    private String url;
    
    @Override
    protected Control createCustomArea(Composite parent)
    {
        // A bordered one-column grid with 1-pixel spacing and margins frames the browser.
        Composite composite = new Composite(parent, SWT.BORDER);
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 1;
        layout.horizontalSpacing = 1;
        layout.marginLeft = 1;
        layout.marginRight = 1;
        layout.marginTop = 1;
        layout.marginBottom = 1;
        layout.marginWidth = 1;
        layout.marginHeight = 1;
        composite.setLayout(layout);

        browser = new Browser(composite, 8388608);
        // Converts the parent background to a hex color so the page blends in, e.g. red 240, green
        // 240, blue 240 give "#f0f0f0".
        final String backgroundColor = String.format("#%02x%02x%02x",
            parent.getBackground().getRGB().red,
            parent.getBackground().getRGB().green,
            parent.getBackground().getRGB().blue);
        if (htmlText != null)
        {
            // A leading "<br />" (six characters) is dropped once so the text does not open with a
            // blank line, then each newline becomes "<br />" because HTML ignores plain line
            // breaks.
            if (htmlText.startsWith("<br />"))
            {
                htmlText = htmlText.substring(6);
            }
            htmlText = htmlText.replace("\n", "<br />");
            // The page has zero margins, wraps long words and uses a small Arial font on the
            // dialog's background color.
            browser.setText("<body leftMargin='0' topMargin='0' rightMargin='0' bottomMargin='0' "
                           +"style='word-wrap:break-word' bgColor='"
                           + backgroundColor
                           + "'>"
                           +"<font face=\"arial\" size=\"2\">" 
                           + htmlText 
                           + "</font></body>");
        }
        else if (url != null)
        {
            // Reached only when no HTML text was set.
            browser.setUrl(url);
        }
        // One GridData is shared by the frame and the browser; fill and grab let the area grow,
        // and heightHint gives it a 200-pixel preferred height.
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL
                                     | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        data.heightHint = 200;   
        composite.setLayoutData(data);
        browser.setLayoutData(data);
        
        // The browser area is already built at this point; the returned control comes from the
        // superclass.
        return super.createCustomArea(parent);
    }
    
    public void setHTMLText(String text)
    {
        htmlText = text;
    }
    
    public void setURL(String url)
    {
        this.url = url;
    }

    /**
     * moreDetails is shown as HTML in the browser area; when it is null and no URL is set, the
     * area stays empty.
     */
    public static void openError(Shell parent, String title, String message, String moreDetails)
    {
        HTMLMessageDialog dialog = 
            new HTMLMessageDialog(parent, title, null, message, 
                MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL}, 0);
        dialog.setHTMLText(moreDetails);
        dialog.open();
    }
    
    /**
     * The browser loads url instead of showing text.
     */
    public static void openErrorURL(Shell parent, String title, String message, String url)
    {
        HTMLMessageDialog dialog = 
            new HTMLMessageDialog(parent, title, null, message, 
                MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL}, 0);
        dialog.setURL(url);
        dialog.open();
    }
}

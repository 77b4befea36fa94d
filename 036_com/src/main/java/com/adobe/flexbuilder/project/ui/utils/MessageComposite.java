package com.adobe.flexbuilder.project.ui.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * MessageComposite
 * 
 * "Delayed" creation of composite with error or info message.
 * After the MessageComposite has been created it can be displayed
 * by invoking showMessage(true)
 * 
 * Currently the icon and label are hard coded on the left side 
 * with the expectation that the label will be multiline.  It might
 * want to be generalized to support a progress bar.
 *
 */
public class MessageComposite extends Composite
{
    private Image image = null;
    private String message = null;
    private int widthHint = -1;

    private Label messageImage = null;
    private Label messageLabel = null;

    /**
     * widthHint is the total width for icon and text; the label gets what remains.
     */
    public MessageComposite(Composite parent, int style, Image image, String message, int widthHint)
    {
        super(parent, style);
        this.image = image;
        this.message = message;
        this.widthHint = widthHint;

        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        createChildren();
    }

    protected void createChildren()
    {
        // Resets the same two-column layout as the constructor, so an override can call this on
        // its own.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        messageImage = new Label(this, SWT.NULL);
        messageImage.setImage(image);
        GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        messageImage.setLayoutData(gridData);

        messageLabel = new Label(this, SWT.WRAP);
        gridData = new GridData(SWT.LEFT, SWT.TOP, false, true);
        // Assumes a non-null image, since its width is read here. Example: hint 300, image 16,
        // spacing 5 gives the label 279.
        gridData.widthHint = widthHint - messageImage.getImage().getImageData().width
                - layout.horizontalSpacing;
        messageLabel.setLayoutData(gridData);

        messageLabel.setText(getText());
    }

    public void showMessage(boolean show)
    {
        // The children are hidden together with the composite so none stays visible on its own.
        setVisible(show);
        messageImage.setVisible(show);
        messageLabel.setVisible(show);
    }

    public Image getImage()
    {
        return image;
    }

    public void setImage(Image image)
    {
        this.image = image;
        messageImage.setImage(image);
    }

    public String getText()
    {
        return message;
    }

    public void setText(String message)
    {
        this.message = message;
        messageLabel.setText(message);
    }
}

/*
 * Shows an error-style message dialog with one OK button and puts the caller's details string
 * below the message, in a bordered, wrapping, vertically scrolling text field sized about 600 by
 * 500 pixels. MessageDialog builds the dialog area and calls createCustomArea, which hands off to
 * createMultiLineText.
 */
package com.adobe.flexbuilder.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A message dialog that shows additional details in a scrollable text area.
 */
public class ScrollableContentMessageDialog extends MessageDialog {

	private String dialogMessageDetails;
	
	

	/**
	 * @param parentShell
	 * @param dialogTitle
	 * @param dialogMessage
	 * @param dialogMessageDetails
	 */
	public ScrollableContentMessageDialog(Shell parentShell,
			String dialogTitle, String dialogMessage, String dialogMessageDetails) {
		// The only button, OK at index 0, is the default button.
		super(parentShell, dialogTitle, MessageDialog.getImage(""), dialogMessage,
				MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
		this.dialogMessageDetails = dialogMessageDetails;
	}

	
	protected Control createCustomArea(Composite parent){
		// Read-only, one column wide, with both size hints set because neither is -1.
		createMultiLineText(parent, dialogMessageDetails, 1, false, 600, 500);
		return parent;
	}
	
	private Text createMultiLineText(Composite parent, String data, int span, boolean editable,
            int widthHint, int heightHint)
    {
        // Create the multi-line text field for the details
        Text text = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.RESIZE);
        
        GridData gridDataTF = new GridData(GridData.FILL, GridData.CENTER, false, false);
        gridDataTF.horizontalSpan = span;
        // A hint of -1 leaves the GridData default, so the layout computes that dimension itself.
        if (widthHint != -1)
        {
            gridDataTF.widthHint = widthHint;
        }
        if (heightHint != -1)
        {
            gridDataTF.heightHint = heightHint;
        }
        text.setLayoutData(gridDataTF);
        // Null details are shown as an empty field.
        text.setText((data != null) ? data : "");
        text.setEditable(editable);

        return text;
    }
    
	

}

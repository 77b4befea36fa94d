/*
 * Yes-or-Cancel question dialog with localized title and message. The Yes button is the default,
 * and the constants match the index of the pressed button.
 */
package com.adobe.flexide.editorcore.ui.project.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class FTEMessageDialog extends MessageDialog
{
	/**
	 * Index 0 is the Yes button and index 1 is the Cancel button in the label array given to the
	 * superclass.
	 */
	public final static int CHOICE_YES = 0;
	public final static int CHOICE_NO = 1;

	public FTEMessageDialog(Shell parentShell)
	{
		super(parentShell,  
				Messages.getString("FTEMessageDialog.fte.title"), 
				null, 
				Messages.getString("FTEMessageDialog.fte.message"), 
				MessageDialog.QUESTION, 
				new String[]
                {
	                IDialogConstants.YES_LABEL,
	                IDialogConstants.CANCEL_LABEL
	                }, 
	                0);
	}
}

/*
 * Asks the user, in an OK/Cancel question dialog, whether an asset should be written as a new copy
 * or should overwrite the existing file. The caller sets the copy name with setCopyName, calls
 * open, then reads getUserChoice. The two radio buttons built in createCustomArea update the
 * shared userChoice field through one selection listener, starting from CREATENEWCOPY.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.controls;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AssetCopyOptionsDialog extends MessageDialog
{
	public static String ASSETLOCATIONDIALOGTITLE = Messages.getString("AssetCopyOptionsDialog.Title"); //$NON-NLS-1$
	
	public static String ASSETLOCATIONDIALOGMESSAGE = Messages.getString("AssetCopyOptionsDialog.Message"); //$NON-NLS-1$
	
	/**
	 * These are the values of userChoice. NOOPTIONSELECTED holds only until createCustomArea runs
	 * and sets the default.
	 */
	public static final int CREATENEWCOPY = 1;
	public static final int OVERWRITEEXISTING = 2;
	public static final int NOOPTIONSELECTED = 0;
	
	private int userChoice = 0;
	
	private Composite copyAreaComposite;
	private Button copyCreateNewButton;
	private Button copyOverwriteExistingButton;
	private Composite composite;
	/**
	 * This name is appended to the new-copy radio label, so setCopyName must be called before open
	 * builds the custom area.
	 */
	private String fileCopyName;
	
	public AssetCopyOptionsDialog(Shell parentShell) 
	{
		// OK is button index 0 and is also the default button, so open returns 0 when OK is
		// pressed and 1 for Cancel.
		super(
			parentShell, ASSETLOCATIONDIALOGTITLE,
			null,
			ASSETLOCATIONDIALOGMESSAGE,
			MessageDialog.QUESTION,
			new String[] 
          		   	 { 
          		   		 IDialogConstants.OK_LABEL,
          		         IDialogConstants.CANCEL_LABEL
          		   	 },
          		   	 0);
	}
	
	/**
	* Configures the shell of the dialog
	*/
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
	}
	
	@Override
	protected Control createCustomArea(Composite parent) 
	{
		composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
	    composite.setLayout(gridLayout);
	    
	    copyAreaComposite = new Composite(composite, SWT.NONE);
	    gridLayout = new GridLayout(1, false);
	    gridLayout.marginWidth = 5;
	    gridLayout.verticalSpacing= 10;
	    gridLayout.horizontalSpacing = 0;
	    gridLayout.marginLeft = 15;
	    gridLayout.marginBottom = 5;
	    copyAreaComposite.setLayout(gridLayout);
	    
	    copyCreateNewButton = new Button(copyAreaComposite, SWT.RADIO);
	    // The listener field is already assigned at this point, because field initializers run
	    // during construction and the custom area is only built later, when the dialog is opened.
	    copyCreateNewButton.addSelectionListener(selectionListener);
	    String text = Messages.getString("AssetCopyOptionsDialog.MakeNewCopy") + fileCopyName;
	    copyCreateNewButton.setText(text);
	    copyCreateNewButton.setFont(parent.getFont()); // use the same font for the button as for the dialog
	    
	    copyOverwriteExistingButton = new Button(copyAreaComposite, SWT.RADIO);
	    copyOverwriteExistingButton.addSelectionListener(selectionListener);
	    text = Messages.getString("AssetCopyOptionsDialog.Overwrite");
	    copyOverwriteExistingButton.setText(text);
	    copyOverwriteExistingButton.setFont(parent.getFont()); // use the same font for the button as for the dialog
	    
	  	// New copy is preselected, so pressing OK without touching the radios yields
	  	// CREATENEWCOPY.
	  	userChoice = CREATENEWCOPY;
	  	copyCreateNewButton.setSelection(userChoice == CREATENEWCOPY);
	  	copyOverwriteExistingButton.setSelection(userChoice == OVERWRITEEXISTING);
	           
	    return composite;
	}
	
	private SelectionListener selectionListener = new SelectionAdapter() 
	{
		public void widgetSelected(SelectionEvent e) 
		{
			Button button = (Button) e.widget;
	    	// Radio buttons also fire on deselection. Checking getSelection stops the button that
	    	// loses its mark from overwriting the choice just made by the other one.
	    	if (button.getSelection()) 
	    	{
		    	if (button == copyCreateNewButton) 
		    	{
		    		userChoice = CREATENEWCOPY;
		    	} 
		    	else if (button == copyOverwriteExistingButton) 
		    	{	    		
		    		userChoice = OVERWRITEEXISTING;
		    	}
	    	}
	    }
	};

	public int getUserChoice()
	{
		return userChoice;
	}
	
	/**
	 * This returns the pressed button index, not the radio choice. A caller should check for OK
	 * (0) before using getUserChoice, which keeps its last value after Cancel.
	 */
	public int open()
	{
		return super.open();
	}
	
	public void setCopyName(String copyName)
	{
		fileCopyName = copyName;
	}	
}

/*
 * Asks the user, in an OK/Cancel question dialog, whether an asset should be copied or embedded.
 * Two radio buttons built in createCustomArea share one listener that records the choice in
 * userChoice, which is preselected to COPY. A caller opens the dialog and then reads
 * getUserChoice.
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

public class AssetLocationDialog extends MessageDialog
{
	public static final String ASSETLOCATIONDIALOGTITLE = Messages.getString("AssetLocationDialog.Title"); //$NON-NLS-1$
	
	public static final String ASSETLOCATIONDIALOGMESSAGE = Messages.getString("AssetLocationDialog.Message"); //$NON-NLS-1$
	
	/**
	 * These are the values stored in userChoice. It stays NOOPTIONSELECTED until createCustomArea
	 * sets the COPY default.
	 */
	public static final int COPY = 1;
	public static final int EMBED = 2;
	public static final int NOOPTIONSELECTED = 0;
	
	private int userChoice = 0;

	private Button copyButton;
	private Button embedButton;
	private Composite composite;
	
	public AssetLocationDialog(Shell parentShell) 
	{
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
	    
	    Composite dialogComposite = new Composite(composite, SWT.NONE);
	    gridLayout = new GridLayout(1, false);
	    gridLayout.marginWidth = 5;
	    gridLayout.verticalSpacing= 10;
	    gridLayout.horizontalSpacing = 10;
	    gridLayout.marginLeft = 15;
	    gridLayout.marginBottom = 5;
	    dialogComposite.setLayout(gridLayout);
	    
	    copyButton = new Button(dialogComposite, SWT.RADIO);
	    // The selection listener is already initialized here, because the custom area is created
	    // during open, after construction has finished.
	    copyButton.addSelectionListener(selectionListener);
	    String text = Messages.getString("AssetLocationDialog.Copy");
	    copyButton.setText(text);
	    copyButton.setFont(parent.getFont()); // use the same font for the button as for the dialog
	    
	    embedButton = new Button(dialogComposite, SWT.RADIO);
	    embedButton.addSelectionListener(selectionListener);
	    text = Messages.getString("AssetLocationDialog.Embed");
	    embedButton.setText(text);
	    embedButton.setFont(parent.getFont()); // use the same font for the button as for the dialog
	    
	  	// Copy is preselected, so OK with no change to the radios reports COPY.
	  	userChoice = COPY;
	    copyButton.setSelection(userChoice == COPY);
	    embedButton.setSelection(userChoice == EMBED);
	           
	    return composite;
	}
   
	private SelectionListener selectionListener = new SelectionAdapter() 
	{
	   public void widgetSelected(SelectionEvent e) 
	   {
	    	Button button = (Button) e.widget;
	    	// Radio buttons send an event to the button losing selection too. Only the newly
	    	// selected button may update userChoice.
	    	if (button.getSelection()) 
	    	{
		    	if (button == copyButton) 
		    	{
		    		userChoice = COPY;
		    	} 
		    	else if (button == embedButton) 
		    	{
		    		userChoice = EMBED;
		    	}
	    	}
	   }
	};
	
	public int getUserChoice()
	{
		return userChoice;
	}
	
	/**
	 * This returns the pressed button index (0 for OK, 1 for Cancel). userChoice is read
	 * separately and is not cleared on Cancel.
	 */
	public int open()
	{
		return super.open();
	}
	
}

package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.editors.derived.ui.StringButtonDialogField;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.utils.FlexClasspathDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Classpath dialog for adding an ANE file or folder, with an optional message above the fields and
 * a checkbox below them choosing whether the ANE goes into the app xml.
 */
public class ANEClassPathDialog extends FlexClasspathDialog
 {
	// message label
	private Label messageLabel;	
	/**
	 * Empty or null means no message label is created, so setMessageString then has nothing to
	 * update.
	 */
	private String messageString = ""; //$NON-NLS-1$
	
	// checkbox option
	// whether the new added ane should be included in app xml
	private boolean addToXML = true; //default true
	private Button checkBoxButton;

	public ANEClassPathDialog(Shell parentShell, IActionScriptProject project, IClassPathEntry entry,
			boolean selectFile,
			int classpathEntryKind, String[] extensions,
			IClassPathEntry[] currentClassPath, String messageString) 
	{
		// The superclass call must come first; the titles set below then override whatever it
		// chose.
		super(parentShell, project, entry, selectFile, classpathEntryKind, extensions, currentClassPath);
		this.messageString = messageString;
		
		// set title and title string, based on conditions
		if(selectFile)
		{
			this.setTitle(Messages.getString("ANE.SELECT_FILE_UI")); //$NON-NLS-1$
			
			this.setBrowseDialogTitle(Messages.getString("ANE.SELECT_BROWSE_FILE_UI")); //$NON-NLS-1$
		}
		// this is for select folder settings
		else
		{
			this.setTitle(Messages.getString("ANE.SELECT_FOLDER_UI")); //$NON-NLS-1$
			
			this.setBrowseDialogTitle(Messages.getString("ANE.SELECT_BROWSE_FOLDER_UI")); //$NON-NLS-1$
		}
		
	}
	
	protected Control createDialogArea(Composite parent) 
	{				
		// The label is built before the superclass area so it shows above the path field.
		if(messageString != null && messageString.length() != 0)
		{
			createMessageLabel(parent);
		}
		
		// The checkbox is created after the superclass area so it sits below it, and the
		// superclass's control is still what gets returned.
		Control dia =  super.createDialogArea(parent);
		
		//now, create the checkbox button for this dialog
		createCheckBox(parent);
		
		return dia;
	}
	
	private void createCheckBox(Composite parent)
	{
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		Composite mBtnComp = new Composite(parent,SWT.NONE);
		mBtnComp.setLayout(initGridLayout(new GridLayout(1,false),true));
		mBtnComp.setLayoutData(data);

		// createButton also stores the new checkbox in checkBoxButton, which the listener below
		// reads.
		createButton(mBtnComp, Messages.getString("ANE.AddANEDialog.IncludeInAppXml"), getAddANEFileHandler()); //$NON-NLS-1$
	}
	
	/**
	 * Updates the app xml flag as per check box selection
	 */
	private SelectionListener getAddANEFileHandler()
	{	
		// Each selection copies the checkbox state into addToXML, so the value outlives the widget
		// once the dialog closes.
		SelectionListener appXMLEntryListener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) 
			{	
				// set the flag so that, based on this flag the caller can decide how it want to use this result
				addToXML = checkBoxButton.getSelection();
			}			
		};
		return appXMLEntryListener;
	}
	
	private void createMessageLabel(Composite parent)
	{		
		Composite messageComposite = new Composite(parent, SWT.NONE);
		// A zero-sized hint that doesn't grab keeps the message block from stretching the dialog.
		GridData messageGridData = new GridData(0, 0, false, false);
		messageComposite.setLayoutData(messageGridData);		
		GridLayout labelLayout = new GridLayout();
		labelLayout.marginLeft = 15;
		messageComposite.setLayout(labelLayout);
		messageLabel = new Label(messageComposite, SWT.LEFT | SWT.WRAP);
		messageLabel.setText(messageString);
		messageGridData = new GridData(0, 0, false, false);
		messageGridData.verticalIndent = 10;
		// A width hint lets SWT.WRAP break long messages instead of widening the dialog to fit the
		// text.
		messageGridData.widthHint = 450;
		messageLabel.setLayoutData(messageGridData);
		
	}
	
	private Button createButton(Composite buttonsArea, String aLabel, SelectionListener aSelectionListener)
    {
    	// check box for including the ANE in app xml
    	checkBoxButton = new Button(buttonsArea,SWT.CHECK);
		checkBoxButton.setText(aLabel);
        // set the size of checkbox
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;        
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = SWT.BEGINNING;
        checkBoxButton.setLayoutData(gd);
        
		if(aSelectionListener!=null)
		{
			checkBoxButton.addSelectionListener(aSelectionListener);
		}
		
		// set the current default state
		checkBoxButton.setSelection(addToXML);
		return checkBoxButton;
    }
	
	/**
	 * Changes the text of the message label, if it exists
	 * @param str
	 */
	public void setMessageString(String str)
	{
		if(messageLabel != null)
		{
			messageLabel.setText(str);
		}
	}
	
	/**
	 * return whether the ANE should be included in app xml
	 */
	public boolean getAppXMLFlag(){
		// While the widget is alive its state is read directly; after disposal the last value
		// copied by the listener, or the default, is returned.
		if (checkBoxButton != null && !checkBoxButton.isDisposed()){
			return checkBoxButton.getSelection();
		} else {
			return addToXML;
		}

	}
	
	/**
	 * Sets the default value in the string button dialog field
	 * @param filePath
	 */
	public void setClassPathTest(String filePath) {
			
		// Creates the field here if the dialog area has not built it yet, so the path can be set
		// before the dialog opens.
		if (fClasspath == null) {
			fClasspath= new StringButtonDialogField(this);
		}
		fClasspath.setText(filePath);
	}
}

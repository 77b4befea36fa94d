package com.adobe.flexbuilder.flexunit.preferences;

import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.editors.derived.ui.StringButtonDialogField;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitNameValidator;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for launch mode, custom runner application name and an alternative framework
 * location. The first two are field editors; the framework controls are hand-built and saved in
 * performOk.
 */
public class FlexUnitPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	private StringButtonDialogField frameworkLocation;
	private Button useCustomFrameworkLocation;
	private Text textControl;
	private Button browseButton;
	private String customNameError;
	
	public FlexUnitPreferencePage(){
		super(GRID);
		setPreferenceStore(FlexUnitPlugin.getDefault().getPreferenceStore());
	}
	
	/*
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench)
	{
		//Empty implementation
	}


	@Override
	protected void createFieldEditors()
	{
		// Two columns: the field editors put their label and control side by side, and the
		// descriptions and spacers fill cells in that same grid.
		GridLayout gridLayout = new GridLayout(2, false);
		Composite shell = new Composite(this.getFieldEditorParent(), SWT.NONE);
		shell.setLayout(gridLayout);
		
		////Create Launch mode field editor
		String[][] fEntryNamesAndValues = new String[][]{
				{Messages.getString("FlexUnitPreference.RunlaunchModeLabel"), "run"},
				{Messages.getString("FlexUnitPreference.DebuglaunchModeLabel"), "debug"},
				{Messages.getString("FlexUnitPreference.ProfilelaunchModeLabel"), "profile"}};
		
		// The stored values "run", "debug" and "profile" must match the strings
		// LibraryProjectLaunch compares against the mode.
		ComboFieldEditor comboFieldEditor = new ComboFieldEditor(FlexUnitPreference.LAUNCH_MODE.getName(), 
												  								     Messages.getString("FlexUnitPreference.launchModeLabel"), 
												  								     fEntryNamesAndValues,
												  								     shell);
		comboFieldEditor.fillIntoGrid(shell, 2); // reset the grid to allow 2 columns for widgets to span instead of the default
		this.addField(comboFieldEditor);
		GridData data = new GridData();		
		data.widthHint = 300; //Set the width
		//Now add an empty_label for the minimum height of the preferences page
		createEmptyLabel(shell);				
		//Now add the description for the 'Launch mode'
		Label label = new Label(shell, SWT.WRAP);
		label.setText(Messages.getString("FlexUnitPreference.launchModeDescription"));
		label.setLayoutData(data);
		//Finally add two more empty labels for the minimum height of the preferences page		
				
		createEmptyLabel(shell);
		createEmptyLabel(shell);
		
		
		////Create Custom canonical application name editor
		
		StringFieldEditor stringFieldEditor = new StringFieldEditor(FlexUnitPreference.CUSTOM_APPLICATION_NAME.getName(), 
			  											 			Messages.getString("FlexUnitPreference.customApplicationName"),
			  											 			shell)
			  											 		{
																			
																			/*
																			 * (non-Javadoc)
																			 * @see org.eclipse.jface.preference.StringFieldEditor#valueChanged()
																			 * Over riding this method to enable validation on the fly
																			 */
																			protected void valueChanged() {
																				// An empty value is valid and means the default
																				// runner is used. A non-empty value must pass name
																				// validation, or the whole page is marked invalid so
																				// OK cannot be pressed.
																				String text = this.getStringValue();
																				customNameError = null;
																				if(text != null && !text.trim().equals("")){												
																					String nameError = FlexUnitNameValidator.validateCustomApplicationQualifiedName(text);
																					if(nameError != null && !nameError.equals("")){
																						customNameError = nameError;
																						this.showErrorMessage(nameError);
																						FlexUnitPreferencePage.this.setValid(false);
																					}
																					else{					
																						this.showErrorMessage(null);
																						validateFilePath();
																					}
																				}
																				else{
																					this.showErrorMessage(null);
																					validateFilePath();
																				}										
																			}
		
			  											 		};
			  
		this.addField(stringFieldEditor);
		
		createEmptyLabel(shell);
		//Now add the description for the 'Custom canonical application name'
		Label customLabel = new Label(shell, SWT.WRAP);
		customLabel.setText(Messages.getString("FlexUnitPreference.customApplicationNameDescription"));
		data = new GridData();
		data.widthHint = 300; //Set the width		
		customLabel.setLayoutData(data);		
		
		
//		Interaction framework components
		// a Group that spans 2 columns for the alternative framework location
		createEmptyLabel(shell);
		   Group group1 = new Group(shell, SWT.NONE);
		   GridData gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
           gridData.horizontalSpan = 2;
           group1.setLayoutData(gridData);
		   GridLayout rowLayout = new GridLayout(1, false);
		   group1.setLayout(rowLayout);
		   group1.setText(Messages.getString("FlexUnitPreference.AlternativeFrameworkHeader"));
		   // the 'use custom framework location' checkbox
		   useCustomFrameworkLocation = new Button(group1, SWT.CHECK);
		   useCustomFrameworkLocation.setText(Messages.getString("FlexUnitPreference.UseCustomLocation"));
		   GridData gdLocation = new GridData();
		   gdLocation.horizontalSpan = 2;
		   useCustomFrameworkLocation.setLayoutData(gdLocation);
		   
		   // the 'framework location' String Button Parameter Group - this does NOT add itself to the parent composite
			frameworkLocation= new StringButtonDialogField(
					new IStringButtonAdapter() {
						public void changeControlPressed(DialogField field) {
							browseForFrameworkDir();
						}
					});
			frameworkLocation.setLabelText(Messages.getString("FlexUnitPreference.FrameworkDirectory")); //$NON-NLS-1$
			frameworkLocation.setButtonLabel(Messages.getString("FlexUnitPreference.Browse"));
			GridLayout gl = new GridLayout(3, false);
			Composite browseComp = new Composite(group1, SWT.NONE);
			browseComp.setLayout(gl);
			GridData gdata1 = new GridData();
			gdata1.horizontalSpan = 2;
			browseComp.setLayoutData(gdata1);
			frameworkLocation.doFillIntoGrid(browseComp, 3);
			Label l = frameworkLocation.getLabelControl(browseComp);
			GridData gdl = (GridData) l.getLayoutData();
			gdl.grabExcessHorizontalSpace=false;
			gdl.widthHint=140;
			Text t = frameworkLocation.getTextControl(browseComp);
			GridData gd = (GridData) t.getLayoutData();
			gd.grabExcessHorizontalSpace=true;
			// set this to a default width in characters, slightly narrower on win32
			if(SWT.getPlatform().equals("win32")){
				gd.widthHint=convertWidthInCharsToPixels(47);	
			}else{
				gd.widthHint=convertWidthInCharsToPixels(48);
			}

			
		   //ActionListener and stuff
			useCustomFrameworkLocation.addSelectionListener(new SelectionAdapter(){
	        	// Unchecking disables the path controls. Checking re-enables them and, if the text
	        	// is blank, restores the saved path. Validation runs in both cases so the page
	        	// state follows the checkbox.
	        	public void widgetSelected(SelectionEvent e){
	        		if(!useCustomFrameworkLocation.getSelection()){
	        			frameworkLocation.getTextControl(browseComp).setEnabled(false);
	        			frameworkLocation.getChangeControl(browseComp).setEnabled(false);
	        		}
	        		else{
	        			Text textControl = frameworkLocation.getTextControl(browseComp);
	        			textControl.setEnabled(true);
	        			frameworkLocation.getChangeControl(browseComp).setEnabled(true);
	        			//If the user hasn't provided any value, then use the value set in the preferences
	        			if(textControl.getText() == null || textControl.getText().trim().equalsIgnoreCase("")){
	        				String customFrameWorkPath = FlexUnitPlugin.getDefault().
								getPreferenceStore().getString(FlexUnitPreference.CUSTOM_FRAMEWORK_PATH);
	        				if(customFrameWorkPath != null)
	        					textControl.setText(customFrameWorkPath.trim());
	        			 }
	        		}
	        		validateFilePath();
	        	}
	        });
			textControl = frameworkLocation.getTextControl(browseComp);
			// Validation runs on every key release and every text modification, so the page's
			// valid state tracks the path as it is typed or set by Browse.
			textControl.addKeyListener(new KeyListener(){
				public void keyPressed(KeyEvent e) {
				}
	
				public void keyReleased(KeyEvent e) {
					validateFilePath();
				}
	
			});
			textControl.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateFilePath();
				}
			});
			browseButton = frameworkLocation.getChangeControl(browseComp);
			 // The saved path is loaded even when the option is off, so it shows up disabled and
			 // is still there when the checkbox is re-enabled.
			 String  customFrameWorkPath = FlexUnitPlugin.getDefault().
				getPreferenceStore().getString(FlexUnitPreference.CUSTOM_FRAMEWORK_PATH);
			if(customFrameWorkPath != null)
			   textControl.setText(customFrameWorkPath.trim()); 

			boolean isCustomFrameworkSelected = FlexUnitPlugin.getDefault().
												getPreferenceStore().
												getBoolean(FlexUnitPreference.CUSTOM_FRAMEWORK_PATH_SPECIFIED);
			useCustomFrameworkLocation.setSelection(isCustomFrameworkSelected);
			if(!isCustomFrameworkSelected){
				frameworkLocation.getTextControl(browseComp).setEnabled(false);
    			frameworkLocation.getChangeControl(browseComp).setEnabled(false);
			}
			GridData gridData2 = new GridData();
			gridData2.widthHint = 300;
			// create a new Label, which is BELOW the parent Composite that contains:
			//        the framework checkbox, and the framework name/location grid
			// this is done so it spans the parent Composite, instead of the space of the framework name row
			// a 'dummy' invisible Label is used to align the text with the field-label of the fw location row above
			GridLayout gridLayout3 = new GridLayout(2, false);
			Composite labelComposite = new Composite(group1, SWT.NONE);
			labelComposite.setLayout(gridLayout3);
			Label dummyLabel = new Label(labelComposite, SWT.NONE);
			GridData labelData = new GridData();
			// This width matches the 140-pixel label width above, so the description lines up with
			// the path text field.
			labelData.widthHint = 140;
			dummyLabel.setLayoutData(labelData);
		
			Link customDescription = new Link(labelComposite, SWT.WRAP);
			customDescription.setText(Messages.getString("FlexUnitPreference.customDescription"));
			customDescription.setLayoutData(gridData2);
			customDescription.addListener(SWT.Selection,
					new Listener() {
		                public void handleEvent(Event event) {
		                	// Only the link whose href is "flexUnitHelpLink" opens help; any other
		                	// link is ignored.
		                	if(event.text.equals("flexUnitHelpLink")){
		                		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.adobe.flexbuilder.help.FlexUnitPreferencePage");
		                	}
		                }
		            });
		
		// Give a Help anchor to this preference page
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.adobe.flexbuilder.help.FlexUnitPreferencePage");            
		
			
		}
	
	/**
	 * Check if the alternative framework location is selected and 
	 * if so validate the path specified in the text field for Alternative
	 * framework location.
	 * If it is not selected the  no validations are performed.
	 * If it is selected, the contents of this text field must be
	 * an existing path.
	 */
	 private void validateFilePath() {
		 //If not selected, then simply do the following and return   
		 if(!useCustomFrameworkLocation.getSelection()){
			 // When the custom location is off, the path is not checked, so a stale or empty path
			 // never blocks OK.
			 setErrorMessage(customNameError);
		       setValid(customNameError == null);
		       return;
		 }
		   
		 //If selected, then following validations apply      
	   	   String text = textControl != null?textControl.getText():"";
	       IPath path = new Path(text);
	       // The path only has to exist; it can be either a file or a directory.
	       if(!path.toFile().exists()){
	            setErrorMessage(Messages.getString("FlexUnitPreference.PathNotExist"));
	            setValid(false);
	        } else {
	            setErrorMessage(customNameError);
	            setValid(customNameError == null);
	        }
	}
	 
	 /**
	  * The dialog opens at the current path. If the user cancels, open returns null and the field
	  * is left unchanged.
	  */
	 private void browseForFrameworkDir() {
	        DirectoryDialog dialog= new DirectoryDialog(getShell());
	        dialog.setFilterPath(frameworkLocation.getText());
	        dialog.setMessage("Framework directory: ");
	        String newPath= dialog.open();
	        if (newPath != null)
	        	frameworkLocation.setText(newPath);
	    }
	
	
	private static void createEmptyLabel(Composite parent)
	{
		new Label(parent, SWT.NONE);//Empty label
	}
	
	@Override
	public boolean performOk() {
		// The field editors store their values first; then the framework settings, which are not
		// field editors, are saved by hand.
		super.performOk();
		
		//Set an preferences associated with custom framework path
		FlexUnitPreference.setCustomFrameworkPreference(
				FlexUnitPlugin.getDefault().getPreferenceStore(), 
				useCustomFrameworkLocation.getSelection(),
				frameworkLocation.getText());
		
		return true;
	}
	
	@Override
	protected void performDefaults(){
		// Field editors reset themselves. The store defaults are re-registered, and the framework
		// checkbox, text and Browse button are cleared and disabled by hand to match "no custom
		// framework".
		super.performDefaults();
		
		FlexUnitPreference.initializeDefaultPreferences(
				FlexUnitPlugin.getDefault().getPreferenceStore());
		useCustomFrameworkLocation.setSelection(false);
		textControl.setText("");
		textControl.setEnabled(false);
		browseButton.setEnabled(false);
	}
}

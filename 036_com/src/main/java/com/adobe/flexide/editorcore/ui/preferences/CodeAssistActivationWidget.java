package com.adobe.flexide.editorcore.ui.preferences;

import com.adobe.flexide.editorcore.EditorCore;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This widget is a set of form objects that can be embedded into any preference page.  It 
 * provides users with the ability to enable code assist on a timer or custom characters.
 */
public class CodeAssistActivationWidget {

	/** Preference page this widget is embedded within. */
	private EditorPreferencePage fPage;
	
	/** Controls the automatic activation of code assist on a timer. */
	Button fEnable;
	
	/** Controls the delay when using an automatic activation on a timer. */
	private Text fAutoDelay;
	
	/** Text area to control custom trigger characters code assist activation. */
	private Text fTriggerChars;
	
	/** Title for the group containing these controls. */
	private String fTitle;
	
	/** Label to printout the delay. */
	private Label fDelay;
	
	/** Label describing the delay units. */
	private Label fDelayUnits;
	
	/** Controls whether custom trigger characters are a valid method for activation. */
	private Button fCustomTriggersEnable;
	
	/** Label for the custom trigger characters. */
	private Label fTriggerCharsLabel;

	
	/**
	 * @param page - preference page this widget is embedded within
	 */
	public CodeAssistActivationWidget(EditorPreferencePage page)
	{
		// save the editor preference page
		fPage = page;
		
		fTitle = Messages.getString("CodeAssistActivationWidget.Title");
	}
	
	/**
	 * Adds all the UI objects to the specified parent control.
	 * @param parent - parent to add controls to
	 */
	public void addToParent(Composite parent)
	{
		// create group and set its layout data
		Group group = new Group(parent, SWT.NONE);
		// Three columns per row: the delay label, the delay text and the units label.
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP,
				false, false));
		group.setText(fTitle);
		
		// Code assist on a timer
		fEnable = new Button(group, SWT.CHECK);
		fEnable.setText(Messages.getString("CodeAssistActivationWidget.AutoDelay"));
		// Spanning all 3 columns puts the checkbox on its own row.
		fEnable.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, 
				false, false, 3, 1));
		fEnable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e)
			{
				toggleEnablement(fEnable.getSelection());
			}
			public void widgetSelected(SelectionEvent e)
			{
				// A plain click and a default selection are handled the same way.
				widgetDefaultSelected(e);
			}
		});

		// control for automatic activation delay
		fDelay = new Label(group, SWT.NONE);
		fDelay.setText(Messages.getString("CodeAssistActivationWidget.TimeDelay"));
		GridData gData = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		// An indent of 16 places the delay row visually under the timer checkbox.
		gData.horizontalIndent = 16;
		fDelay.setLayoutData(gData);
		
		fAutoDelay = new Text(group, SWT.BORDER);
		gData = new GridData(SWT.LEFT, SWT.CENTER, false, false,
				1, 1);
		// The width hint of 50 keeps the delay field narrow, since it holds only a number.
		gData.widthHint = 50;
		fAutoDelay.setLayoutData(gData);
		fAutoDelay.addModifyListener(new ModifyListener() { public void modifyText(ModifyEvent e)
		{
			// The page revalidates on every keystroke so an invalid delay is reported as soon as
			// it is typed.
			fPage.validateFields();
		}});
		
		// label for the delay control
		fDelayUnits = new Label(group, SWT.NONE);
		fDelayUnits.setText(Messages.getString("CodeAssistActivationWidget.TimeDelayUnits"));
		fDelayUnits.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1));

		// custom triggers activation
		fCustomTriggersEnable = new Button(group, SWT.CHECK);
		fCustomTriggersEnable.setText(Messages.getString("CodeAssistActivationWidget.CustomTriggers"));
		gData = new GridData(SWT.LEFT, SWT.CENTER, false, false,
				3, 1);
		gData.horizontalIndent = 16;
		fCustomTriggersEnable.setLayoutData(gData);
		fCustomTriggersEnable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e)
			{
				toggleTriggerEnablement(fCustomTriggersEnable.getSelection());
			}
			public void widgetSelected(SelectionEvent e)
			{
				widgetDefaultSelected(e);
			}
		});
		
		// filler composite and label for the trigger characters
		Composite triggerComposite = new Composite(group, SWT.NONE);
		triggerComposite.setLayout(new GridLayout(2, false));
		gData = new GridData(SWT.FILL, SWT.TOP,
				false, false, 3, 1);
		// An indent of 32 nests the trigger row one level deeper than the custom-trigger checkbox,
		// which is itself indented 16.
		gData.horizontalIndent = 32;
		triggerComposite.setLayoutData(gData);
		
		fTriggerCharsLabel = new Label(triggerComposite, SWT.NONE);
		fTriggerCharsLabel.setText(Messages.getString("CodeAssistActivationWidget.Keys"));
		gData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		fTriggerCharsLabel.setLayoutData(gData);
		
		fTriggerChars = new Text(triggerComposite, SWT.BORDER);
		gData = new GridData(SWT.LEFT, SWT.CENTER, false, false,
				1, 1);
		gData.widthHint = 200;
		fTriggerChars.setLayoutData(gData);
		fTriggerChars.addModifyListener(new ModifyListener() { public void modifyText(ModifyEvent e)
		{
			fPage.validateFields();
		}});
	}

	/**
	 * Toggles the enabled settings for this preference page.
	 * @param toggle - whether to enable the groups controls, or not
	 */
	void toggleEnablement(boolean toggle)
	{
		fDelay.setEnabled(toggle);
		fDelayUnits.setEnabled(toggle);
		fAutoDelay.setEnabled(toggle);
		fCustomTriggersEnable.setEnabled(toggle);
		
		// Trigger controls change only while their own checkbox is ticked, so an unticked
		// custom-trigger box leaves the trigger field disabled whatever the timer setting is.
		if(fCustomTriggersEnable.getSelection())
		{
			toggleTriggerEnablement(toggle);
		}
	}

	/**
	 * Enables the custom trigger controls.
	 * @param toggle - true to enable the controls, false otherwise
	 */
	void toggleTriggerEnablement(boolean toggle)
	{
		fTriggerCharsLabel.setEnabled(toggle);
		fTriggerChars.setEnabled(toggle);
	}
	
    /**
     * Loads the data from the preference store into the controls.
     */
	public void loadData()
	{
		// get the preference store
		IPreferenceStore prefStore = EditorCore.getDefault().getPreferenceStore();
		
		// first, auto delay enablement
		fEnable.setSelection(prefStore.getBoolean("autoEnable"));
		// Enabled state only affects whether the user can edit; the text values below are still
		// filled in while the controls are disabled.
		toggleEnablement(fEnable.getSelection());
		
		// now, the actual delay
		fAutoDelay.setText(String.valueOf(prefStore.getInt("autoDelay")));
		
		// custom triggers enablement
		fCustomTriggersEnable.setSelection(prefStore.getBoolean("customTriggers"));
		// This runs after toggleEnablement, so the trigger label and field end up following their
		// own checkbox state, not the timer checkbox.
		toggleTriggerEnablement(fCustomTriggersEnable.getSelection());
		
		// the actual trigger characters
		fTriggerChars.setText(prefStore.getString("autoChars"));
	}
	
	/**
	 * Saves the data from this widget into the preference store.
	 */
	public void saveData()
	{
		// get the preference store
		IPreferenceStore prefStore = EditorCore.getDefault().getPreferenceStore();
		
		// store the current values
		prefStore.setValue("autoEnable", fEnable.getSelection());
		// Integer.parseInt throws NumberFormatException when the delay text is empty or not a
		// whole number, so callers should check valuesAreValid before saving.
		prefStore.setValue("autoDelay", Integer.parseInt(fAutoDelay.getText()));
		prefStore.setValue("customTriggers", fCustomTriggersEnable.getSelection());
		prefStore.setValue("autoChars", fTriggerChars.getText());
	}
	
    /**
     * Restores the default values for this control.
     */
    public void resetData()
    {
    	// get the preference store
		IPreferenceStore prefStore = EditorCore.getDefault().getPreferenceStore();
		
		// first, auto delay enablement
		fEnable.setSelection(prefStore.getDefaultBoolean("autoEnable"));
		fAutoDelay.setText(Integer.toString(prefStore.getDefaultInt("autoDelay")));
		
		// now, the custom triggers enablement
		fCustomTriggersEnable.setSelection(prefStore.getDefaultBoolean("customTriggers"));
		
		// the actual trigger characters
		fTriggerChars.setText(prefStore.getDefaultString("autoChars"));
		
		// make sure the controls are set in the correct state
		toggleEnablement(fEnable.getSelection());
		// This is called last so the trigger field's enabled state matches the restored
		// custom-trigger checkbox, overriding whatever toggleEnablement left it at.
		toggleTriggerEnablement(fCustomTriggersEnable.getSelection());
    }
    
    /**
     * Validates whether this widget has valid values for all controls.
     * @return true if all values are valid for saving
     */
    public boolean valuesAreValid()
    {
    	try
    	{
    		// Empty text, non-digits and numbers outside the int range all fail to parse and are
    		// rejected. For example, "-5" is invalid while "0" and "250" are valid.
    		int value = Integer.parseInt(fAutoDelay.getText());
    		// Zero is accepted, so a delay of 0 is a valid value; only negative delays are
    		// refused.
    		if(value < 0)
    		{
    			return false;
    		}
    	}
    	catch(NumberFormatException ex)
    	{
    		return false;
    	}
    	
    	return true;
    }
}

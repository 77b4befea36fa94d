package com.adobe.flexbuilder.project.ui.parameterui;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;
import com.adobe.flexbuilder.project.air.export.NewLaunchParameter;
import com.adobe.flexbuilder.project.ui.utils.IPackagingParameterRetriever;
import com.adobe.flexide.launching.air.IParameterHandler;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edit dialog where the parameter to change is picked from a read-only combo instead of typed, and
 * its value and placement are loaded from the parameter handler.
 */
public class EditParameterDialogBase extends ParameterInfoDialogBase {

	Combo nameSelectionCombo; 
	ILaunchParameter selectedParameter;
	
	/* 
	 * A string that holds the original value of the selected argument. 
	 * Whenever the user changes the combo box value, this variable gets updated. 
	 * This variable is needed only if the current selected parameter is a package parameter. 
	 * In that case, the file path may have changed to point to a different file. Hence, we cannot substitute 
	 * the name with the new filename. And hence, we need to store this value. 
	 */
	String valueBeforeCurrentChange;
	
	private ArrayList<String> modifiableParameterNames;
	/**
	 * Kept index-aligned with modifiableParameterNames, so the entry at position i is the short
	 * display name for the full name at position i; setNameValue depends on this.
	 */
	private ArrayList<String> modifiableParameterDisplayNames;
	
	private IParameterHandler paramHandler;
	
	public EditParameterDialogBase(Shell parentShell, String title, String message, 
			IParameterHandler paramHandler, IPackagingParameterRetriever packagingParameterRetriever, String okButtonString)
	{
		super(parentShell, title, null, message, MessageDialog.WARNING, new String[] { 
				okButtonString, Messages.getString("LaunchParameterUI.Cancel") ////$NON-NLS-1$
			}, 0 );
		
		this.paramHandler = paramHandler;
		
		ArrayList<String> nonModifiableParameterNames = null;
		if(packagingParameterRetriever!=null)
			nonModifiableParameterNames = packagingParameterRetriever.getNonModifiableParameterNames();
		
		// Built before the display names, since initializeModifiableParamterShortNames reads this
		// list; if it is null the display list stays empty.
		this.modifiableParameterNames = this.paramHandler.getModifiableParameterNames(nonModifiableParameterNames);
		initializeModifiableParamterShortNames();
		this.existingParameterNames = this.paramHandler.getExistingParameterNames();
	}
	
	private void initializeModifiableParamterShortNames()
	{
		modifiableParameterDisplayNames = new ArrayList<String>();
		
		if(modifiableParameterNames!=null)
		{
			for(String paramterName : modifiableParameterNames)
			{
				// Falls back to the full name when no short name is returned, so both lists always
				// keep the same length.
				String shortname = UIUtilsBase.getEdittedPackgeParameterShortName(paramterName);
				if(shortname!=null)
					modifiableParameterDisplayNames.add(shortname);
				else
					modifiableParameterDisplayNames.add(paramterName);
			}
		}
	}
	
	@Override
	protected void createNameComponents(Composite mainComposite)
	{
		UIUtilsBase.createLabel(mainComposite, Messages.getString("LaunchParameterUI.NewParameter.Name"), 1);
		nameSelectionCombo = UIUtilsBase.createComboBox(mainComposite, SWT.READ_ONLY, 4, 1, "");
		addNameSelectionComboListener();
	}
	
	protected void addNameSelectionComboListener()
	{
		nameSelectionCombo.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {		 
				initialzeUIWithSelectedParameter();
			}

			public void widgetSelected(SelectionEvent e) {
				setNameValue();
				// setNameValue must run first, because the parameter is looked up by the full name
				// it writes to fName, not by the displayed short name.
				selectedParameter = paramHandler.getLaunchParameter(fName);
				initialzeUIWithSelectedParameter();
			}
		});
	}
	
	@Override
	protected void addNameTextFieldChangeListener(Text nameText2)
	{
		// For this dialog (i.e. edit), no listener is added to the name text field.
	}
	
	@Override
	protected void addValueTextFieldChangeListener(Text valueText2)
	{
		// For this dialog (i.e. edit), no listener is added to the value text field.
	}
	
	@Override
	protected void validateArguments(boolean showErrorMessage)
	{
		// Any earlier message is cleared first, so the location details are validated again on
		// every call.
		fMessageType = AddNewParameterDialogBase.MessageType.NO_MESSAGE;
		if (fMessageType == AddNewParameterDialogBase.MessageType.NO_MESSAGE)
		{
			this.validateLocationDetails(false);		
		}
		
		// Missing location info is not reported as an error when editing.
		if(fMessageType==AddNewParameterDialogBase.MessageType.LOCATON_INFO_NOT_PRESENT)
		{
			fMessageType = AddNewParameterDialogBase.MessageType.NO_MESSAGE;
		}
			
		if(showErrorMessage)
			showErrorMessage();
	}
	
	@Override
	protected void collectDataFromUI() 
	{
		setNameValue();	
		fValue = valueText.getText();	
		
		// Cleared before initializeLocationInfo so an earlier placement does not carry over when
		// the new location info has no argument.
		fPlaceBeforeArgument = null;
		initializeLocationInfo();
	}
	
	protected void initialzeUIWithSelectedParameter()
	{
		if(selectedParameter!=null)
		{
			String val = selectedParameter.getValue();
			
			// The value text may get changed when the user edits it, hence we keep the 
			// original value in a separate variable.
			valueBeforeCurrentChange = val;
			
			if(val == null)
			{
				val = ILaunchParameter.VALUE_NOT_SET;
			}
			
			valueText.setText(val);
			
			// Set the rest of the fields. 			
			if(selectedParameter instanceof INewLaunchParameter)
			{
				INewLaunchParameter newLaunchParam = (INewLaunchParameter) selectedParameter;
				
				if(newLaunchParam.getLocationInfo()==ILaunchParameter.LocationInfo.PLACE_BEFORE){
					
					enableLocationControls(true);
					
					placeBeforeRadioButton.setSelection(true);
					placeAtEndRadioButton.setSelection(false);
					
					if(this.existingParameterNames!=null)
						existingParametersCombo.setItems(getItemsWithout(this.existingParameterNames, selectedParameter.getName()));
					
					existingParametersCombo.setText(newLaunchParam.getPlaceBeforeArgName());
				}
				else if (newLaunchParam.getLocationInfo()== ILaunchParameter.LocationInfo.PLACE_AT_END){
					
					enableLocationControls(true);
					placeBeforeRadioButton.setSelection(false);
					placeAtEndRadioButton.setSelection(true);					
				}
				else
				{
					enableLocationControls(false);
				}
			}
			else
			{
				enableLocationControls(false);
			}
		}
	}
	
	private String[] getItemsWithout(ArrayList<String> existingStandardParameterNames, String name) {
		
		// With a null name the list is returned whole; this path expects a non-null list, unlike
		// the loop path, which returns an empty array.
		if(name==null)
			return existingStandardParameterNames.toArray(new String[0]);
		
		ArrayList<String> requiredItems = new ArrayList<String>();
		
		if(existingStandardParameterNames!=null) {
			for(String paramName : existingStandardParameterNames) {
				// Matching ignores case, so every entry equal to the name apart from case is
				// dropped.
				if(!name.equalsIgnoreCase(paramName)){
					requiredItems.add(paramName);
				}
			}
		}
		
		return requiredItems.toArray(new String[0]);
	}
	

	private void enableLocationControls(boolean b) 
	{
		placeBeforeRadioButton.setEnabled(b);
		placeAtEndRadioButton.setEnabled(b);
		existingParametersCombo.setEnabled(b);
	}

	@Override
	protected void initialize() {
		super.initialize();
		
		if(this.modifiableParameterDisplayNames!=null)
			nameSelectionCombo.setItems(this.modifiableParameterDisplayNames.toArray(new String[0]));
		
		// TODO If the combo box is empty, what is to be done?
	}
	
	@Override
	protected void setTabList()
	{
		// Empty method - do nothing.
	}
	
	@Override
	protected void setNameValue()
	{
		String selectedItem = nameSelectionCombo.getText();
	
		
		// Maps the displayed short name back to the full name by position; text that is not in the
		// list is used as the name directly.
		int index = modifiableParameterDisplayNames.indexOf(selectedItem);
		
		if(index!=-1)
			fName = modifiableParameterNames.get(index);
		else
			fName = selectedItem;
	}
	
	public NewLaunchParameter getEdittedParameter()
	{
		// For names starting with FILE_TO_PACKAGE the name is rebuilt from the stored original
		// value, for example "FILE : " followed by that path, because the value text may now point
		// at a different file.
		if(this.fName!=null && this.fName.indexOf("FILE_TO_PACKAGE")==0)
		{
			fName = "FILE : " + this.valueBeforeCurrentChange;
		}
		
		return getParameter();		
	}

	/**
	 * Fills the fields directly for callers that do not show the dialog; placement is reset to
	 * NO_INFO and no place-before argument.
	 */
	public void setValueWithoutUserInteraction(String name, String valueBeforeCurrentChange, String value) {
		this.fName = name;
		this.fValue = value;
		this.fPlaceBeforeArgument = null;
		this.valueBeforeCurrentChange = valueBeforeCurrentChange;
		this.fLocationInfo = ILaunchParameter.LocationInfo.NO_INFO;
	}
}

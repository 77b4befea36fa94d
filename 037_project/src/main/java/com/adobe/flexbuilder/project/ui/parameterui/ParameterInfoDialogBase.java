package com.adobe.flexbuilder.project.ui.parameterui;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter.LocationInfo;
import com.adobe.flexbuilder.project.air.export.NewLaunchParameter;
import com.adobe.flexbuilder.project.ui.parameterui.AddNewParameterDialogBase.MessageType;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract class for Dialog that accepts 
 * name, value and position for new parameter
 */
abstract public class ParameterInfoDialogBase extends MessageDialog
{ 
	/**
	 * Arguments specified by Environment in ADT
	 */
	protected ArrayList<String> newParameterNames;
	/**
	 * Standard ANE/AIR related arguments
	 */
	protected ArrayList<String> standardParameterNames;
	/**
	 * Existing parameters in the file
	 */
	protected ArrayList<String> existingParameterNames;
	/**
	 * Java runtime arguments
	 */
	protected ArrayList<String> jarParameterNames;
	
	/**
	 * Main composite parent
	 */
	protected Composite mainCompositeParent;
	
	/**
	 * Combo to show existing arguments
	 */
	protected Combo existingParametersCombo;
	
	/**
	 * Text box to show value for parameter
	 */
	protected Text valueText;
	
	/**
	 * Text box for parameter name
	 */
	protected Text nameText;

	/**
	 * Error Message image
	 */
	protected Label errorMessageImageLabel;
	
	/**
	 * Label for error message
	 */
	protected Label errorMessageLabel;
	
	/**
	 * Radio Button to specify that param should be placed at the end
	 */
	protected Button placeAtEndRadioButton;
	
	/**
	 * Radio Button to specify parameter should be placed before some other param
	 */
	protected Button placeBeforeRadioButton;
	
	/**
	 * Group of Radio Buttons
	 */
	protected Group radioButtonGroup;
	
	/**
	 * MessageType which is used for validation and message display
	 */
	protected AddNewParameterDialogBase.MessageType fMessageType;
	
	/**
	 * Argument before which to place the value
	 */
	protected String fPlaceBeforeArgument;
	
	/**
	 * Name of the argument
	 */
	protected String fName;
	
	/**
	 * Value of the argument
	 */
	protected String fValue;
	
	/**
	 * Location info as PLACE_AT_END, PLACE_BEFORE, NO_INFO
	 */
	protected LocationInfo fLocationInfo;
	
	/**
	 * Constructor
	 * @param parentShell
	 * @param dialogTitle
	 * @param dialogTitleImage
	 * @param dialogMessage
	 * @param dialogImageType
	 * @param dialogButtonLabels
	 * @param defaultIndex
	 */
	public ParameterInfoDialogBase(Shell parentShell,
			String dialogTitle,
			Image dialogTitleImage,
			String dialogMessage,
			int dialogImageType,
			String[] dialogButtonLabels,
			int defaultIndex)
	{
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}
	 
	/**
	 * Initialize Input.
	 *
	 * @param newParameterNames Arguments specified by Environment in ADT
	 * @param standardParameterNames List of standard ANE/AIR related arguments
	 * @param existingStandardParameterNames List of existing parameters in the file
	 * @param jarParameterNames List of Java runtime arguments
	 */
	
	public void intializeInput(ArrayList<String> newParameterNames,
			ArrayList<String> standardParameterNames,
			ArrayList<String> existingStandardParameterNames,
			ArrayList<String> jarParameterNames)
	{
		this.newParameterNames = newParameterNames;
		this.standardParameterNames = standardParameterNames;
		this.existingParameterNames = existingStandardParameterNames;
		this.jarParameterNames = jarParameterNames;
	
	}
	
	/**
	 * Update Name member
	 */
	protected void setNameValue()
	{
		fName = nameText.getText();
	}
	
	protected Control createCustomArea(Composite parent) {
		
		// The order matters. initialize fills existingParametersCombo, which
		// createLocationComponents creates, and the error components must exist before
		// showErrorMessage runs. setTabList runs last, when all controls exist.
		mainCompositeParent = createMainComposite(parent);
		createNameComponents(mainCompositeParent);
		createValueComponents(mainCompositeParent);
		createLocationComponents(mainCompositeParent);
		createErrorMessageComponents(mainCompositeParent);
		
		initialize();
		setTabList();
		// The parent is returned rather than the new composite. This is the custom area
		// MessageDialog lays out.
		return parent;
	}
	
	/**
	 * Sets the tab list
	 */
	abstract protected void setTabList();
	
	/**
	 * Creates the group holding all the dialog components
	 * @param parent
	 * @return the group composite
	 */
	protected Composite createMainComposite(Composite parent) {
		// This wraps an outer composite in an untitled group. The group is returned, so every
		// later control is placed in its two columns.
		final Composite mainComposite = UIUtilsBase.createComposite(parent, 4, 1, 5, 2, 4, SWT.CENTER, false);
		return UIUtilsBase.createGroup(mainComposite, "", 2, 5, 0, 5, 4);
	}

	/**
	 * Creates UI elements of Name of parameter
	 */
	protected void createNameComponents(final Composite mainComposite) {
		// Label for name text
		UIUtilsBase.createLabel(mainComposite, Messages.getString("LaunchParameterUI.NewParameter.Name") , 1);
		
		// Name text
		nameText = UIUtilsBase.createText(mainComposite, "", 1, true, 400);
		
		addNameTextFieldChangeListener(nameText);
		
		UIUtilsBase.addTraverseListener(nameText);
	}
	
	
	/**
	 * Add change listener to Name text element.
	 */
	protected abstract void addNameTextFieldChangeListener(Text nameText);
	
	/**
	 * Create the components related to Value of the argument
	 */
	private void createValueComponents(final Composite mainComposite) 
	{
		// Label for value text
		UIUtilsBase.createLabel(mainComposite, Messages.getString("LaunchParameterUI.NewParameter.Value"), 1);
		
		// Value text
		valueText = UIUtilsBase.createMultiLineText(mainComposite, "", 1, true, 500, 70);

		addValueTextFieldChangeListener(valueText);
		
		UIUtilsBase.addTraverseListener(valueText);
	}
	

	/**
	 * Add change listener to Value text element.
	 */
	abstract protected void addValueTextFieldChangeListener(Text valueText);

	protected void initialize()
	{
		// Without intializeInput having been called, the combo stays empty, and "place before" can
		// then only fail with the not-specified message.
		if ( existingParameterNames != null)
		{
			existingParametersCombo.setItems(existingParameterNames.toArray(new String[0]));
		}
	}
	
	/**
	 * Create UI components related to error Message 
	 * @param mainComposite
	 */
	private void createErrorMessageComponents(final Composite mainComposite)
	{
		errorMessageImageLabel = UIUtilsBase.createLabelWithStyle(mainComposite, SWT.RIGHT, "", 1);
		errorMessageImageLabel.setImage(this.getErrorImage());
		
		errorMessageLabel = UIUtilsBase.createLabelWithStyle(mainComposite, SWT.LEFT, Messages.getString("LaunchParameterUI.NewParameter.Name.NotValid"), 1);
		GridData gd = new GridData();
		// The negative indent pulls the text left, next to the error image in the neighbouring
		// column.
		gd.horizontalIndent = -25;
		errorMessageLabel.setLayoutData(gd);
	
		// The dialog starts with no message, so the error image and label are created hidden.
		fMessageType = MessageType.NO_MESSAGE;
		
		showErrorMessage();
	}
	
	/**
	 * Set the Error Message 
	 */
	protected void showErrorMessage()
	{
		boolean show = (fMessageType != MessageType.NO_MESSAGE);
		
		errorMessageImageLabel.setVisible(show);
		errorMessageLabel.setVisible(show);
		
		if ( show )
		{
			// The text length changes with the message type. The label, its parent and the shell
			// are packed so the new text is not clipped, and the label is packed again after the
			// shell resize.
			errorMessageLabel.setText(getErrorMessage());
    
			errorMessageLabel.pack();
			errorMessageLabel.getParent().pack();
			getShell().pack();
			
			errorMessageLabel.pack();
		}
	}
	
	/**
	 * @return error message string
	 */
	private String getErrorMessage()
	{
		String message = "";
		if ( fMessageType == MessageType.NAME_EMPTY )
		{
			message = Messages.getString("LaunchParameterUI.NewParameter.Name.Invalid.Empty");
		}
		else if ( fMessageType == MessageType.NAME_EXISTING_ARGUMENT )
		{
			message = Messages.getString("LaunchParameterUI.NewParameter.Name.Invalid.Existing");
		}
		else if ( fMessageType == MessageType.NAME_JAVA_ARG )
		{
			message = Messages.getString("LaunchParameterUI.NewParameter.Name.Invalid.JavaArg");
		}
		else if ( fMessageType == MessageType.NAME_NOT_STARTING_WITH_HIPHEN )
		{
			message = Messages.getString("LaunchParameterUI.NewParameter.Name.Invalid.DoesNotStartWithHiphen");
		}
		else if ( fMessageType == MessageType.NAME_HAS_SPACE )
		{
			message = Messages.getString("LaunchParameterUI.NewParameter.Name.Invalid.SpacePresent");
		}
	
		else if ( fMessageType == MessageType.LOCATON_INFO_NOT_PRESENT )
		{
			message = Messages.getString("LaunchParameterUI.NewParameter.Location.Invalid.NotPresent");
		}
		else if ( fMessageType == MessageType.LOCATION_PLACE_BEFORE_ARG_NOT_SPECIFIED )
		{
			message = Messages.getString("LaunchParameterUI.NewParameter.Location.Invalid.PlaceBeforeArgNotPresent");
		}
		
		else if ( fMessageType == MessageType.VAL_EMPTY )
		{
			message = Messages.getString("LaunchParameterUI.NewParameter.Value.Invalid.Empty");
		}
		
		return message;
	}
	
	/**
	 * Based on the message type, get the type of error
	 * @return type of error
	 */
	protected AddNewParameterDialogBase.ErrorType getErrorType()
	{
		AddNewParameterDialogBase.ErrorType errorType = AddNewParameterDialogBase.ErrorType.NO_ERROR;
		
		// This mapping drives checkAndUpdateLocationDetails. NAME_ERROR and VALUE_ERROR block
		// location validation there, and any unlisted type counts as NO_ERROR.
		switch ( fMessageType )
		{
			case NAME_EMPTY: 				
			case NAME_EXISTING_ARGUMENT:
			case NAME_JAVA_ARG:  
			case NAME_NOT_STARTING_WITH_HIPHEN:
			case NAME_HAS_SPACE:
				errorType = AddNewParameterDialogBase.ErrorType.NAME_ERROR;
				break;
				
			case VAL_EMPTY:
				errorType = AddNewParameterDialogBase.ErrorType.VALUE_ERROR;
				break;
	
			case LOCATON_INFO_NOT_PRESENT:
			case LOCATION_PLACE_BEFORE_ARG_NOT_SPECIFIED:
				errorType = AddNewParameterDialogBase.ErrorType.LOCATION_ERROR;
				break;
				
			default:
				errorType = AddNewParameterDialogBase.ErrorType.NO_ERROR;
		}
		
		return errorType;
	}
	
	/**
	 * Create components related to Location of argument
	 * Location - 	
	 *  	 radio button  - Place at the end
	 * 	 radio button  - Place before (existing param combo)
	 */
	private void createLocationComponents(final Composite mainComposite) 
	{
		
		radioButtonGroup = UIUtilsBase.createGroupWithSpan(mainComposite, Messages.getString("LaunchParameterUI.NewParameter.Location"), 4, 2, 0, 10, 0, 4);		
		
		placeAtEndRadioButton = UIUtilsBase.createButton(radioButtonGroup, SWT.RADIO, SWT.LEFT, 1, Messages.getString("LaunchParameterUI.NewParameter.LocationEnd"));
		// An empty label fills the second column so "place before" and its combo start on the next
		// row.
		UIUtilsBase.createLabel(radioButtonGroup, "", 1);
		addLocationInfoChangeListener(placeAtEndRadioButton);

		placeBeforeRadioButton = UIUtilsBase.createButton(radioButtonGroup, SWT.RADIO, SWT.LEFT, 1, Messages.getString("LaunchParameterUI.NewParameter.LocationPlaceBefore"));
		addLocationInfoChangeListener(placeBeforeRadioButton);

		// This stores existing parameters
		existingParametersCombo = UIUtilsBase.createComboBox(radioButtonGroup, SWT.READ_ONLY, 131072, 1, "");
		
		addLocationInfoPlaceAfterInfoChangeListener(existingParametersCombo);
	}
	
	/**
	 * Add Listeners To Selection Buttons used to choose between
	 * placing value at the end / before the selected parameter
	 */
	protected void addLocationInfoChangeListener(Button locationInfoButton) 
	{
		locationInfoButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) 
			{			
				checkAndUpdateLocationDetails(false);
			}

			public void widgetDefaultSelected(SelectionEvent e) 
			{		
				checkAndUpdateLocationDetails(false);
			}
		});
	}

	/**
	 * Updates location info from the UI and validates it unless a non-location error is shown
	 * @param isChangeFromLocationInfoCombo
	 */
	private void checkAndUpdateLocationDetails(boolean isChangeFromLocationInfoCombo)
	{
		if (! isChangeFromLocationInfoCombo )
		{
			// Called from a radio button. The combo is enabled only for "place before" or when
			// neither button is selected, and disabled for PLACE_AT_END.
			initializeLocationInfo();	
			if (fLocationInfo == LocationInfo.PLACE_AT_END)
				existingParametersCombo.setEnabled(false);
			else
				existingParametersCombo.setEnabled(true);
		}
		else
		{
			// A pick in the combo implies "place before". Both radios are set by hand because
			// setSelection does not fire the buttons' selection listeners, so the group's state
			// would otherwise stay as it was.
			placeAtEndRadioButton.setSelection(false);
			
			placeBeforeRadioButton.setSelection(true);
			
			initializeLocationInfo();	
		}

		// Location is validated only when no name or value error is on screen, so a pending name
		// or value message is not replaced by the location check.
		AddNewParameterDialogBase.ErrorType errorType = getErrorType();
		if ( errorType == AddNewParameterDialogBase.ErrorType.NO_ERROR ||
				errorType == AddNewParameterDialogBase.ErrorType.LOCATION_ERROR )
		{
			validateLocationDetails(true);
		}
		
	}
	
	/**
	 * Check if Location Details are valid
	 * @param showErrorMessage
	 */
	protected void validateLocationDetails(boolean showErrorMessage)
	{
		// The message is reset first, so a valid location clears any earlier location message.
		// Because only location checks run here, a name or value message set before this call is
		// also cleared.
		fMessageType = MessageType.NO_MESSAGE;
		
		// A null fLocationInfo means no radio has been read yet. It is treated the same as
		// NO_INFO.
		if ( ( fLocationInfo == null )
					||
				( fLocationInfo == LocationInfo.NO_INFO )
		)
		{
			fMessageType = MessageType.LOCATON_INFO_NOT_PRESENT;
		}
	    else if ( (fLocationInfo == LocationInfo.PLACE_BEFORE) &&
	    			( fPlaceBeforeArgument == null || fPlaceBeforeArgument.trim().length() == 0 )
	    		)
	    {
	    	fMessageType = MessageType.LOCATION_PLACE_BEFORE_ARG_NOT_SPECIFIED;
	    }
		if ( showErrorMessage )
		{
			showErrorMessage();
		}
	}
	
	
	/**
	 * Updates the location info member based on the radio button selection
	 */
	protected void initializeLocationInfo()
	{		
		// PLACE AT END radio button
		fLocationInfo = placeAtEndRadioButton.getSelection() ?  LocationInfo.PLACE_AT_END : LocationInfo.NO_INFO;		
		
		if ( fLocationInfo == LocationInfo.NO_INFO )
		{
			// PLACE BEFORE radio button
			fLocationInfo = placeBeforeRadioButton.getSelection() ?  LocationInfo.PLACE_BEFORE : LocationInfo.NO_INFO ;
		
			// The combo text is read only when "place at end" is not selected. With PLACE_AT_END
			// the previous fPlaceBeforeArgument is kept, so collectDataFromUI clears it first.
			fPlaceBeforeArgument = existingParametersCombo.getText();
		}
	}
	
	/**
	 * Combo to choose the parameter to place before
	 * Add Select listener 
	 */
	private void addLocationInfoPlaceAfterInfoChangeListener(Combo locationInfoCombo) 
	{
		locationInfoCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) 
			{									
				checkAndUpdateLocationDetails(true);
			}

			public void widgetDefaultSelected(SelectionEvent e) 
			{				
				checkAndUpdateLocationDetails(true);
			}
		});
	}
	
	@Override
	protected boolean isResizable() 
	{
		return true;
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// OK closes the dialog only when validation leaves NO_MESSAGE. Otherwise it stays open
		// with the error shown, and fName, fValue and the location fields keep the rejected input.
		if ( buttonId == IDialogConstants.OK_ID )
		{
			collectDataFromUI();
			
			// Validation must follow collectDataFromUI, because it checks the f* fields rather
			// than the widgets.
			validateArguments(true);
			
			if ( fMessageType == MessageType.NO_MESSAGE )
				super.buttonPressed(buttonId);
		}
		else
			super.buttonPressed(buttonId) ;
	}

	/**
	 * Check the validity of name and location details
	 * @param showErrorMessage
	 */
	abstract protected void validateArguments(boolean showErrorMessage);

	
	/**
	 * Collect display data and prepare for using as parameter data
	 */
	protected void collectDataFromUI()
	{
		fName = nameText.getText();
		fValue = valueText.getText();
		// Cleared before initializeLocationInfo so that a PLACE_AT_END parameter is built with a
		// null place-before argument instead of a name left over from an earlier combo selection.
		fPlaceBeforeArgument = null;
		
		initializeLocationInfo();
	}
	
	/**
	 * Create and return parameter java object based on UI info
	 */
	protected NewLaunchParameter getParameter() 
	{		
		return new NewLaunchParameter(fName,
				fValue,
				fLocationInfo,
				fPlaceBeforeArgument);
	}
	
	/**
	 * @return warning symbol image
	 */
	public Image getWarningImage()
	{		
		return FlexImageDatabase.get("/icons/project/customizelaunch/P_Warning_14x14_N_D.png");
	}

	/**
	 * @return error symbol image
	 */
	public Image getErrorImage()
	{		
		return FlexImageDatabase.get("/icons/project/ane/anefile_target_error.png");
	}
}

/*
 * Dialog for adding a new launch parameter. It checks the name as the user types and checks
 * everything when asked to validate. The full check runs name, then value, then location, and
 * stops at the first problem: each later step runs only while fMessageType is still NO_MESSAGE.
 * The entered parameter is returned through getNewParameter.
 */
package com.adobe.flexbuilder.project.ui.parameterui;

import com.adobe.flexbuilder.project.air.export.NewLaunchParameter;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class is for creating UI for Add Launch Parameter Dialog 
 *
 */
public class AddNewParameterDialogBase extends ParameterInfoDialogBase
{
	public enum MessageType
	{
		NO_MESSAGE,
		NAME_EMPTY,
		NAME_EXISTING_ARGUMENT,
		NAME_JAVA_ARG,
		NAME_NOT_STARTING_WITH_HIPHEN,
		NAME_HAS_SPACE,
		VAL_EMPTY,
		LOCATON_INFO_NOT_PRESENT,
		LOCATION_PLACE_BEFORE_ARG_NOT_SPECIFIED
	}
	
	/**
	 * This enum type is for error type on the UI  
	 *
	 */
	public enum ErrorType
	{
		NO_ERROR,
		NAME_ERROR,
		VALUE_ERROR,
		LOCATION_ERROR
	}
	
	/**
	 * 
	 * @param parentShell
	 * @param dialogTitle
	 * @param dialogMessage
	 * @param standardParameterNames
	 * @param existingStandardParameterNames
	 * @param jarParameterNames
	 * @param newParameterNames
	 */
	public AddNewParameterDialogBase( Shell parentShell, String dialogTitle, String dialogMessage, 
			ArrayList<String> standardParameterNames, 
			ArrayList<String> existingStandardParameterNames, 
			ArrayList<String> jarParameterNames, 
			ArrayList<String> newParameterNames ) 
	{
		super(parentShell, dialogTitle, null, dialogMessage, MessageDialog.WARNING, 
			new String [] { Messages.getString( "LaunchParameterUI.OK" ) , 
							Messages.getString( "LaunchParameterUI.Cancel" ) }, 0);

		// The name lists are passed on in a different order from the constructor's parameters:
		// newParameterNames comes first here.
		intializeInput( newParameterNames, standardParameterNames, existingStandardParameterNames, jarParameterNames ); 
	}
	
	/**
	 * @see com.adobe.flexbuilder.project.ui.parameterui.ParameterInfoDialogBase#addNameTextFieldChangeListener(org.eclipse.swt.widgets.Text)
	 */
	protected void addNameTextFieldChangeListener(Text currentTextField) 
	{
		currentTextField.addModifyListener( new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				
				setNameValue();
				// The typing-time check skips the empty-name and leading-hyphen checks, so a blank
				// or half-typed name raises no message, and any other problem is shown at once.
				validateArgumentName( false, false, true);
			}
		});
		
	}


	/**
	 * @see com.adobe.flexbuilder.project.ui.parameterui.ParameterInfoDialogBase#addValueTextFieldChangeListener(org.eclipse.swt.widgets.Text)
	 */
	protected void addValueTextFieldChangeListener(Text currentTextField) 
	{
	}
	
	/**
	 * @see com.adobe.flexbuilder.project.ui.parameterui.ParameterInfoDialogBase#validateArguments(boolean)
	 */
	protected void validateArguments(boolean showErrorMessage) 
	{
		// Full validation turns on the empty and hyphen checks but shows nothing itself; the
		// single message that results is shown at the end only when showErrorMessage is true.
		validateArgumentName (true, true, false) ;
		if ( fMessageType == MessageType.NO_MESSAGE )
		{
			validateArgumentValue( false );
		}
		if ( fMessageType == MessageType.NO_MESSAGE )
		{
			validateLocationDetails( false );
		}
		
		if ( showErrorMessage )
		{	
			showErrorMessage();
		}
	}

	protected void validateArgumentValue(boolean showErrorMessage) 
	{
	}

	/**
	 * 
	 * @param isEmptyCheckNeeded
	 * @param hiphenCheckNeeed
	 * @param showErrorMessage
	 */
	private void validateArgumentName( boolean isEmptyCheckNeeded,
									   boolean hiphenCheckNeeed,
									   boolean showErrorMessage ) 
	{
		// Reset first so a message from an earlier keystroke does not linger. With
		// isEmptyCheckNeeded false, a blank name leaves NO_MESSAGE.
		fMessageType = MessageType.NO_MESSAGE ;
		if ( fName == null || fName.trim().length() == 0 )
		{
			if ( isEmptyCheckNeeded )
			{
				fMessageType = MessageType.NAME_EMPTY ;
			}
		}
		else
		{
			if ( isSpacePresent( fName ))
			{
				fMessageType = MessageType.NAME_HAS_SPACE ;
			}
			else
			{
				// Only spaces after a lone leading hyphen, or around the ends, survive the space
				// check, so "- foo" becomes "-foo" before it is compared with the name lists.
				fName = fName.replace( " ", "" ) ;
				// Checks run in priority order: a clash with standard or new names wins over a
				// jar-argument clash, and both win over the missing-hyphen check.
				if ( isNamePresentIn( standardParameterNames ) ||
					 isNamePresentIn( newParameterNames ) )
				{
					fMessageType = MessageType.NAME_EXISTING_ARGUMENT;
				}
				else if ( isNamePresentIn( jarParameterNames ) )
				{
					fMessageType = MessageType.NAME_JAVA_ARG ;
				}
				else if ( hiphenCheckNeeed && 
						  fName.trim().indexOf("-") != 0 )
				{
					fMessageType = MessageType.NAME_NOT_STARTING_WITH_HIPHEN ;
				}
			}
		}
		
		if ( showErrorMessage )
		{
			showErrorMessage();	
		}
	}
	

	private boolean isSpacePresent(String newArgumentName) 
	{
		// Trimmed, "-foo bar" finds its last space at index 4; the part before it, "-foo", is not
		// "-", so the result is true. For "- foo" the part before the space is "-", so the result
		// is false.
		newArgumentName = newArgumentName.trim() ;
		int spaceIndex = newArgumentName.lastIndexOf(" ");
		if ( spaceIndex != -1 )
		{
			String subString = newArgumentName.substring( 0, spaceIndex ) ;
			if ( !subString.trim().equalsIgnoreCase( "-" ) )
			{
				return true ;
			}			
		}
		return false;
	}

	/**
	 * 
	 * @param nonAllowedNames
	 * @return
	 */
	private boolean isNamePresentIn( ArrayList<String> nonAllowedNames )
	{
		// A null list counts as not containing the name; matching uses exact, case-sensitive
		// equality.
		if ( ( nonAllowedNames != null ) && 
			 ( nonAllowedNames.contains( fName ) ) )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * returns the object of the new parameter that is created from the addNewParameter dialog 
	 * @return
	 */
	public NewLaunchParameter getNewParameter()
	{
		return getParameter();
	}

	/**
	 * @see com.adobe.flexbuilder.project.ui.parameterui.ParameterInfoDialogBase#setTabList()
	 */
	protected void setTabList()
	{
		// Sets the keyboard tab order: the two placement radios and the combo inside the group,
		// then name, value and the group in the main composite.
		radioButtonGroup.setTabList( new Control[]{ placeAtEndRadioButton, 
												    placeBeforeRadioButton, 
												    existingParametersCombo
												  } ) ;
		mainCompositeParent.setTabList( new Control [] { nameText, valueText, radioButtonGroup });
	}
}

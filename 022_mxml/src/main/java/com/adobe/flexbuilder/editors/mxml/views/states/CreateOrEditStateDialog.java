package com.adobe.flexbuilder.editors.mxml.views.states;

import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This dialog is used with states. It is used to create a new state and to edit an existing one
 * (rename).
 */
public class CreateOrEditStateDialog extends Dialog
	{
	
	//
	// Static methods
	//
	public static void invokeNewStateDialog(Shell shell, IMXMLModel document, IStatefulMXMLModel statefulModel)
		{
		
		// Make sure we have a well formed application
		IComponentInstance root = StateUtils.getRootComponent(document);
		// Both entry points require a root component instance, because state creation and the
		// start-state property both live on the root.
		if (root == null)
			{
			throw new IllegalArgumentException("CreateOrEditStateDialog.invokeNewStateDialog(): model is null, or root is not a component instance");
			}
		
		// Create the state dialog
		CreateOrEditStateDialog dialog = new CreateOrEditStateDialog(shell, Messages.getString("StatesView.NewStateTooltip"));
		dialog.setStateList(StateUtils.getStateNames(document));
		dialog.setContextID("com.adobe.flexbuilder.help.CreateStateDialog");
	
		// TODO: Fix this so we don't assume that the currently viewed component is the
		// root component!
		String currentState = null;
		// The viewed state is taken from the stateful model's root, so a null root here means the
		// dialog falls back to the root base state.
		IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent(statefulModel);
		if (statefulRoot != null)
			{
			currentState = statefulRoot.getViewedState();
			}
		// A null or empty viewed state stands for the root state, so the dialog's base state
		// defaults to the root state's display name.
		if ((currentState == null) || (currentState.equals("")) )
			{
			dialog.setBaseState(Messages.getString("StatesView.RootStateName"));	
			}
		else 
			{
			dialog.setBaseState(currentState);
			}
		
		// Get info from the dialog
		if (dialog.open() == IDialogConstants.OK_ID)
			{
			// The batch is ended in the finally block even if newState throws, so edits are never
			// left open.
			IState state = null;
			document.beginEditBatch();
			try
				{
				// Create the new state
				state = root.newState(dialog.getStateName(), dialog.getBaseState());
	
				if (state != null)
					{
					if (dialog.getIsStartState() == true) 
						{
						// The start state is only set when newState returned a state, so a failed
						// creation never changes currentState.
						setStartState(root, dialog.getStateName());
						}
					}
				}
			catch (ModelEditException mee)
				{
				if (!mee.isReadOnly())
					{
					MXMLPlugin.log("CreateOrEditStateDialog.invokeNewStateDialog(): couldn't edit model", mee);
					}
				}
			finally 
				{
				// Switching the viewed state happens only after a successful creation, and only
				// when the stateful model has a root component.
				if (state != null && statefulRoot != null)
					{
					// Make the new state showing
					statefulRoot.setViewedState(state.getStateName());
					}
				
				document.endEditBatch();
				}
			}
		}

	/**
	 * A null or empty name removes the currentState property, which makes the root (base) state
	 * the start state. Any other value sets currentState to that name.
	 */
	private static void setStartState(IComponentInstance root, String newStartState) throws ModelEditException
		{
		// Mark the new state as the start state
		if (newStartState == null || newStartState.length() == 0)
			{
			// Remove the currentState property
			IProperty stateProp = root.getProperty("currentState");
			if (stateProp != null)
				{
				stateProp.remove();
				}
			}
		else
			{
			root.setProperty("currentState", newStartState);
			}
		}
	
	public static void invokeEditStateDialog(Shell shell, IMXMLModel document, IStatefulMXMLModel statefulModel, IState changeState)
		{
		
		// Make sure we have a well formed application
		IComponentInstance root = StateUtils.getRootComponent(document);
		if (root == null)
			{
			throw new IllegalArgumentException("CreateOrEditStateDialog.invokeNewStateDialog(): model is null, or root is not a component instance");
			}
		
		// Create the state dialog
		CreateOrEditStateDialog dialog;
		dialog = new CreateOrEditStateDialog(shell, Messages.getString("StatesView.EditStateTooltip"));
		// In edit mode only the name and the start flag can change. The base state is shown
		// read-only.
		dialog.setBaseStateEditable(false);
		dialog.setContextID("com.adobe.flexbuilder.help.EditStateDialog"); 

		// Find if it was the initial state
		String initialState = StateUtils.getStartStateName(document);
		
		boolean wasEditStateStartState = false;
		
		// A null changeState means the root state is being edited. Its name cannot be changed, and
		// it has no base state.
		if (changeState == null)
			{
			dialog.setStateName(Messages.getString("StatesView.RootStateName"));
			dialog.setStateNameEditable(false);
			dialog.setBaseState(Messages.getString("StatesView.NoBaseState"));
			// this code makes a root state have that a "startState" is grayed out but checked
			// by default
			if (initialState == null || initialState.equals(""))
				{
				wasEditStateStartState = true;
				dialog.setIsStartState(true);
				
				// this doesn't make the checkbox checked or unchecked, it makes it classified
				// as disabled
				dialog.setStartStateEnabled(false);
				}
			}
		else
			{
			dialog.setStateName(changeState.getStateName());
			dialog.setBaseState(changeState.getBasedOn());
			if (initialState != null && initialState.equals(changeState.getStateName()))
				{
				wasEditStateStartState = true;
				dialog.setIsStartState(true);
				}
			}
		
		dialog.setStateList(StateUtils.getStateNames(document));
			
		if (dialog.open() ==IDialogConstants.OK_ID)
			{
			// Get info from the dialog
			document.beginEditBatch();
			try
				{
				boolean nowIsStartState = dialog.getIsStartState();

				if (changeState != null)
					{
					String newStateName = dialog.getStateName();
					
					// The rename runs only when the name actually changed. A rename failure is
					// logged and skipped, and the start-state adjustment below still runs.
					if (!newStateName.equals(changeState.getStateName())) 
						{
						// rename the state; if that fails, keep on going
						try
							{
							root.renameState(changeState.getStateName(), newStateName);
						
							// if the state was the initial state in the first place, we have to do
							// some work to change that
							if (wasEditStateStartState && nowIsStartState)
								{
								setStartState(root, newStateName);
								}
							}
						catch (ModelEditException m)
							{
							// read-only failures are not logged
							if (!m.isReadOnly())
								{
								MXMLPlugin.log("States View: couldn't rename state", m);
								}
							}
						}
					
					// Adjust the start state if necessary
					if (wasEditStateStartState && !nowIsStartState)
						{
						// if this state used to be the start state and it's not anymore
						setStartState(root, null);
						}
					else if (!wasEditStateStartState && nowIsStartState)
						{
						// if this state used to NOT be the start state and now becomes the
						// start state
						setStartState(root, newStateName);
						}
					}
	
				// If the root state wasn't the start state and it's selected now, remove
				// the currentState property
				else if (!wasEditStateStartState && nowIsStartState)
					{
					// Making the root the start state means removing currentState rather than
					// setting it to a name.
					setStartState(root, null);
					}
				}
			catch (ModelEditException mee)
				{
				if (!mee.isReadOnly())
					{
					MXMLPlugin.log("CreateOrEditStateDialog.invokeEditStateDialog(): couldn't edit model", mee);
					}
				}
			finally 
				{
				document.endEditBatch();
				}
			}
		}

	//
	// Variables
	//
	private Text myStateNameText;
	private Button myStartStateCheckbox;

	private Combo myBaseStateCombo;
	/**
	 * These flags decide in createDialogArea whether a field is an editable widget or a read-only
	 * label, so they must be set before open().
	 */
	private boolean myIsStateNameEditable = true;
	private boolean myIsBaseStateEditable = true;
	
	private Label myReadOnlyStateNameLabel;
	private Label myReadOnlyBaseStateLabel;
	
	private String myStateName = "";
	private String myBaseState = "";	
	private boolean myIsStartState = false;
	private boolean myIsStartStateEnabled = true;
	
	/**
	 * Holds the state names for the base combo and the duplicate check. The combo code treats
	 * index 0 as the root entry.
	 */
	private ArrayList myStateList;
	private String myTitle;
	private String contextID = null;



	//
	// Constructor
	//
	private CreateOrEditStateDialog(Shell parentShell, String title)
		{
		super(parentShell);
		myTitle = title;
		}
	
	//
	// Accessors
	//
	private void setStateNameEditable(boolean editable)
		{
		myIsStateNameEditable = editable;
		}

	private void setBaseStateEditable(boolean editable)
		{
		myIsBaseStateEditable = editable;
		}
	
	private void setStartStateEnabled(boolean enabled)
		{
		myIsStartStateEnabled = enabled;
		}
	
	private void setStateName(String stateName)
		{
		myStateName = stateName;
		}
	
	private void setBaseState(String baseState)
		{
		myBaseState = baseState;
		}
	
	private void setStateList(ArrayList stateList)
		{
		myStateList = stateList;
		}
	
	private void setIsStartState(boolean isStartState)
		{
		myIsStartState = isStartState;
		}
	
	private String getStateName()
		{
		return myStateName;
		}
	
	private String getBaseState()
		{
		return myBaseState;
		}
	
	private boolean getIsStartState()
		{
		return myIsStartState;
		}

	private void setContextID(String contextID)
		{
		this.contextID = contextID;
		}

	//
	// Protected methods
	//
	protected Control createDialogArea(Composite parent)
		{
		// create a composite with standard margins and spacing
		Composite container = (Composite) super.createDialogArea(parent);
			
		if (contextID != null)
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, contextID);

		// Two columns: a label on the left and its field on the right. The empty label before the
		// checkbox keeps the checkbox in the right column.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
			
		Label nameLabel = new Label(container, SWT.NONE);
		nameLabel.setText(Messages.getString("NewStateDialog.NameLabel"));
	
		GridData nameLabelData = new GridData();
		nameLabelData.horizontalAlignment = GridData.END;
		nameLabel.setLayoutData(nameLabelData);
	
		if (myIsStateNameEditable)
			{
			// State name text
			myStateNameText = new Text(container, SWT.BORDER);
			
			GridData stateNameTextData = new GridData();
			stateNameTextData.grabExcessHorizontalSpace = true;
			stateNameTextData.horizontalAlignment = GridData.FILL;
			stateNameTextData.widthHint = 145;
			
			myStateNameText.setLayoutData(stateNameTextData);
			myStateNameText.addFocusListener(
				new FocusListener()
					{
					// Selecting all the text on focus lets the user replace the suggested name by
					// typing.
					public void focusGained(FocusEvent e)
						{
						// Select all text in the text box
						myStateNameText.selectAll();
						}
					public void focusLost(FocusEvent e)
						{
						}
					});
			myStateNameText.setText(myStateName);
			}
		else
			{
			// Read-only label
			myReadOnlyStateNameLabel = new Label(container, SWT.NONE);
			myReadOnlyStateNameLabel.setText(myStateName);
			}
	
		// Based on
		Label basedOnLabel = new Label(container, SWT.NONE);
		basedOnLabel.setText(Messages.getString("NewStateDialog.BasedOnLabel"));
	
		GridData basedOnLabelData = new GridData();
		basedOnLabelData.horizontalAlignment = GridData.END;
		basedOnLabel.setLayoutData(basedOnLabelData);
			
		// An empty base state is shown as the root state
		String baseStateName;
		// A null or empty base state is displayed as the root state's name.
		if (myBaseState == null || myBaseState.equals(""))
			{
			baseStateName = Messages.getString("StatesView.RootStateName");
			}
		else
			{
			baseStateName = myBaseState;
			}
		
		if (myIsBaseStateEditable)
			{
			// Base menu
			myBaseStateCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
	
			GridData basedOnComboData = new GridData();
			basedOnComboData.grabExcessHorizontalSpace = true;
			basedOnComboData.horizontalAlignment = GridData.FILL;
			
			myBaseStateCombo.setLayoutData(basedOnComboData);	
			myBaseStateCombo.setText(baseStateName);
			
			// fill base state combo box
			int selItem = -1;
			// When the base combo is editable, myStateList must have been set before the dialog
			// opens.
			for(int i = 0; i < myStateList.size(); i++)
				{
				assert(myStateList.get(i) instanceof String);
				String stateName = (String) myStateList.get(i);
				myBaseStateCombo.add(stateName);
				
				// try to find index of base state so it can be selected in combo box
				if (stateName.equals(baseStateName))
					{
					selItem = i;
					}
				}
			
			// select the item in the list for base state name
			if (selItem != -1)
				{
				myBaseStateCombo.select(selItem);
				}
			}
		else
			{
			// Read-only text
			myReadOnlyBaseStateLabel = new Label(container, SWT.NONE);
			myReadOnlyBaseStateLabel.setText(baseStateName);
			}
		
		// Empty label
		new Label(container, SWT.NONE);
		
		// Start state check box
		myStartStateCheckbox = new Button(container, SWT.CHECK);
		myStartStateCheckbox.setText(Messages.getString("NewStateDialog.InitialStateLabel"));
		myStartStateCheckbox.setSelection(myIsStartState);
		myStartStateCheckbox.setEnabled(myIsStartStateEnabled);
		
		// Adjust the focus
		if (myIsStateNameEditable)
			{
			// always select the name if it's there
			myStateNameText.setFocus();
			}
		else if (myIsBaseStateEditable)
			{
			// otherwise give focus to the base state combo
			myBaseStateCombo.setFocus();
			}
		else if (myIsStartStateEnabled)
			{
			// give focus to the checkbox if that's there
			myStartStateCheckbox.setFocus();
			}
		
		return container;
		}
	
	/**
	 * Create the Ok/Cancel buttons. OK is the default.
	 */
	protected void createButtonsForButtonBar(Composite parent) 
		{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
	
	/**
	 * Set the dialog title.
	 */
	protected void configureShell(Shell newShell) 
		{
		super.configureShell(newShell);
		newShell.setText(myTitle);
		}
	protected void okPressed() {
	
		// The text widget exists only when the name is editable, so the name is validated and
		// copied back only in that case.
		if (myIsStateNameEditable)
			{
			String newStateName = myStateNameText.getText();
	
			// first check the name for invalidity
			if (newStateName.equals(""))
				{
				MessageDialog.openError(getShell(), 
						Messages.getString("NewStateDialog.NoStateNameErrorTitle"), 
						Messages.getString("NewStateDialog.NoStateNameError"));
			
				return;
				}
	
			// TODO: check if state name is a valid identifier?
			
			// second check for duplicate state names
			if (!newStateName.equals(myStateName) && nameAlreadyUsed(newStateName))
				{
				Object[] args = {newStateName};
				MessageDialog.openError(getShell(), 
						Messages.getString("NewStateDialog.DupStateNameErrorTitle"), 
						MessageFormat.format(Messages.getString("NewStateDialog.DupStateNameError"), args));
			
				return;
				}
			
			myStateName = newStateName;
			}
		
		if (myIsBaseStateEditable)
			{
			// null means no base state attribute in a set of states
			if (myBaseStateCombo.getSelectionIndex() == 0)
				{
				myBaseState = null;
				}
			else
				{
				myBaseState = myBaseStateCombo.getText();
				}
			}
	
		// A disabled checkbox keeps the value set before opening, so the root state's forced start
		// flag survives.
		if (myIsStartStateEnabled)
			{
			// retrieve start state info
			myIsStartState = myStartStateCheckbox.getSelection();
			}
	
		// everything was valid.  Call our super
		super.okPressed();
		}
	
	/**
	 * 
	 * @param name
	 * @return True if any element in myStateList is equal to 'name.'
	 */
	private boolean nameAlreadyUsed(String name)
		{
		if (myStateList != null)
			{
			for(int i = 0; i < myStateList.size(); i++)
				{
				if(myStateList.get(i).equals(name))
					return true;
				}
			return false;
			}
		else
			{
			return false;
			}
		}
	}

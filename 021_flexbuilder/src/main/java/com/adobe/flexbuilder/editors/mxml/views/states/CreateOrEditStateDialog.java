package com.adobe.flexbuilder.editors.mxml.views.states;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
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
 * Dialog box for creating or editing a state.
 * 
 */
public class CreateOrEditStateDialog extends Dialog {

	// The title of the dialog.
	private String myTitle;
	
	// Widgets we don't care about once we've been dismissed.
	private Text myStateNameText;
	private Button myStartStateCheckbox;
	
	// TODO: make a separate combo object
	private Combo myBaseStateCombo;
	
	// Labels used in case we don't allow editing on certain fields
	private Label myReadOnlyStateNameLabel;
	private Label myReadOnlyBaseStateLabel;
	
	/**
	 * Invokes a dialog to create a new state.
	 */
	public static void invokeNewStateDialog(Shell shell, IMXMLModel model, IStatefulMXMLModel statefulModel) {
		// Both invoke methods need a component root; a null model or non-component root is
		// rejected before any UI is shown.
		IComponentInstance root = StateUtils.getRootComponent(model);
		if (root == null) {
			throw new IllegalArgumentException("CreateOrEditStateDialog.invokeNewStateDialog(): model is null, " +
					"or root is not a component instance");
		}
		
		// Create the dialog
		CreateOrEditStateDialog dialog = new CreateOrEditStateDialog(shell, Messages.getString("StatesView.NewStateTooltip"));
		// The state list feeds both the base-state combo and the duplicate-name check in
		// okPressed.
		dialog.setStateList(StateUtils.getStateNames(model));

		// set up context
		dialog.setContextID("com.adobe.flexbuilder.help.CreateStateDialog");
		
		// Default the base state to the currently viewed state
		String currentState = null;
		IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent(statefulModel);
		if (statefulRoot != null) {
			currentState = statefulRoot.getViewedState();
		}
		
		// An empty viewed state denotes the root, so the base state falls back to the root-state
		// display name.
		if (currentState != null && !currentState.equals("")) { // currentState == "" means the root state
			dialog.setBaseState(currentState);
		} else {
			dialog.setBaseState(Messages.getString("StatesView.RootStateName"));
		}
		
		// Display it and create the new state if all is well
		if (dialog.open() == Dialog.OK) {
			// In case the propertyAdd fails with an exception, we don't want
			// to leave ourselves open in an un-ended edit state.
			model.beginEditBatch();

			// Held outside the try so the finally block can switch the view to the created state
			// even if setting the start state throws.
			IState newState = null;
			try {
				// Runs only after OK; okPressed has already rejected empty and duplicate names.
				newState = root.newState(dialog.getStateName(), dialog.getBaseState());
				if (newState != null && dialog.getIsStartState())  {
					setStartState(root, dialog.getStateName());
				}
		    } catch (ModelEditException e) {
		    	// Prevent logging when the model edit error is read-only (it's legal,
		    	// if rare, for the file to be writeable but outside of the active project
		    	// while the state controls are enabled.)
		    	if (!e.isReadOnly()) {
		    		MXMLPlugin.log("CreateOrEditStateDialog.invokeNewStateDialog(): couldn't edit model", e);
		    	}
		    } finally {
				if (newState != null && statefulRoot != null) {
					// statefulRoot is only assigned when the stateful model has a root; the view
					// is switched only when it exists.
					statefulRoot.setViewedState(newState.getStateName());
				}
		    	// Always closes the batch opened above, whether the edit succeeded, failed or
		    	// threw a ModelEditException.
		    	model.endEditBatch();
		    }
		}
	}
	
	/**
	 * Sets the "currentState" attribute on the root component. If the given state name
	 * is null or an empty string, the 'currentState' attribute will be removed if present.
	 * @param root the root <mx:Application>
	 * @param startState new value for the start state
	 * @throws ModelEditException
	 */
	private static void setStartState(IComponentInstance root, String startState) throws ModelEditException {
		// Null or empty means the root state, which is expressed by having no currentState
		// attribute at all rather than an empty one.
		if (startState == null || startState.length() == 0) {
			// currentState="" means root state:
			IProperty stateProp = root.getProperty("currentState");
			if (stateProp != null) {
				stateProp.remove();
			}
		} else {
			root.setProperty("currentState", startState);
		}
	}
		
	/**
	 * Invokes a dialog to edit the selected state. If the edited state is the
	 * root state, we only allow changes to the "start state" checkbox.
	 * @param currentState The state to be edited.  If null, the root state.
	 */
	public static void invokeEditStateDialog(Shell shell, IMXMLModel model, IStatefulMXMLModel statefulModel, IState currentState) {
		IComponentInstance root = StateUtils.getRootComponent(model);
		if (root == null) {
			throw new IllegalArgumentException("CreateOrEditStateDialog.invokeNewStateDialog(): model is null, " +
					"or root is not a component instance");
		}
		
		// Create the dialog
		CreateOrEditStateDialog dialog = new CreateOrEditStateDialog(shell, Messages.getString("StatesView.EditStateTooltip"));
		// The base state is never editable when editing, only when creating.
		dialog.setBaseStateEditable(false);
		
		// set up context
		dialog.setContextID("com.adobe.flexbuilder.help.EditStateDialog");
		
		// Get the initial start state
		String startStateName = StateUtils.getStartStateName(model);
		
		// wasStartState is true if you're editing currentState, or root when their is no startStateName
		boolean wasStartState = false; 
		
		// Check if it's the root state
		if (currentState == null) {
			dialog.setStateName(Messages.getString("StatesView.RootStateName"));
			dialog.setStateNameEditable(false);
			dialog.setBaseState(Messages.getString("StatesView.NoBaseState"));
			
			// With no start state recorded, the root is the start state.
			if (startStateName == null || startStateName.equals("")) {
				wasStartState = true;
				dialog.setIsStartState(true);
				
				// Prevent the "start state" checkbox on the root if and only if the 
				// root is already the root.  If no start state is set, then the 
				// root is start state, and it seems confusing to *force* a start state
				// to be set when a different state is chosen.
				dialog.setStartStateEnabled(false); 
			}
		} else {
			dialog.setStateName(currentState.getStateName());
			dialog.setBaseState(currentState.getBasedOn());			
			// A non-root state is the start state only if its name matches the recorded start
			// state exactly.
			if (startStateName != null && startStateName.equals(currentState.getStateName())) {
				wasStartState = true;
				dialog.setIsStartState(true);
			}
		}
		
		// Set after the name fields; the dialog only reads the list when its controls are created
		// in open().
		dialog.setStateList(StateUtils.getStateNames(model));
		
		// Display it and edit the state if all is well
		if (dialog.open() == Dialog.OK) {
			// In case the state edit fails with an exception, we don't want
			// to leave ourselves open in an un-ended edit state.
			model.beginEditBatch();
		    try {
				boolean isStartState = dialog.getIsStartState();
				if (currentState != null) {
					String newName = dialog.getStateName();
					// newName cannot be null here: okPressed keeps the original name when the
					// field is not editable.
					if (!newName.equals(currentState.getStateName())) {
						// Editing the currentState names needs to update the startstate
						// and the states' children states.  IComponentInstance.renameState
						// handles this correctly, so use that.
						try {
							root.renameState(currentState.getStateName(), newName);
							
							// 'currentState == "name"' had to be changed to 'currentState == "newName"'
							if (wasStartState && isStartState) {
								// renameState is relied on to update references, but the start
								// state is written again under the new name when it remains
								// checked.
								setStartState(root, newName);
							}
							
						} catch (ModelEditException e) {
					    	// Prevent logging when the model edit error is read-only (it's legal,
					    	// if rare, for the file to be writeable but outside of the active project
					    	// while the state controls are enabled.)
					    	if (!e.isReadOnly()) {
					    		MXMLPlugin.log("States View: couldn't rename state", e);
					    	}
					    }										
					}
					
					// Only a change in the checkbox touches the attribute; an unchanged start
					// state is left as renameState left it.
					if (wasStartState && !isStartState) { // remove currentState
						setStartState(root, null);
					} else if (!wasStartState && isStartState) {  // add currentState
						setStartState(root, newName);
					} 
				} else {
					// Root state: Can only change the start state, ever.
					if (!wasStartState && isStartState) {
						// Making the root the start state removes the attribute, because absence
						// means root.
						setStartState(root, null);
					}
				}

		    } catch (ModelEditException e) {
		    	// Prevent logging when the model edit error is read-only (it's legal,
		    	// if rare, for the file to be writeable but outside of the active project
		    	// while the state controls are enabled.)
		    	if (!e.isReadOnly()) {
		    		MXMLPlugin.log("CreateOrEditStateDialog.invokeEditStateDialog(): couldn't edit model", e);
		    	}
		    } finally {
		    	model.endEditBatch();
		    }
		}
	}
	
	// Various UI state flags
	private boolean myIsStateNameEditable = true;	// Should the state name be editable?
													// (can't edit root or prototype states)
	
	private boolean myIsBaseStateEditable = true;	// Should the base state be editable?
													// (can't edit root)
	
	private boolean myIsStartStateEnabled = true; 	// Should the "start state" checkbox be enabled?
													// (can only be disabled if selected)
	
	// Various pieces of data
	private String myStateName = "";
	private String myBaseState = "";
	private boolean myIsStartState = false;
	
	/**
	 * Holds String elements; the loops cast each element to String.
	 */
	private ArrayList myStateList;
	
	// context ID for help
	private String contextID = null;
	
	/**
	 * Constructor
	 * @param parentShell
	 */
	private CreateOrEditStateDialog(Shell parentShell, String title) {
		super(parentShell);
		myTitle = title;
	}
	
	/**
	 * Accessors
	 */
	private void setStateNameEditable(boolean editable) {
		myIsStateNameEditable = editable;
	}
	private void setBaseStateEditable(boolean editable) {
		myIsBaseStateEditable = editable;
	}
	private void setStartStateEnabled(boolean enabled) {
		myIsStartStateEnabled = enabled;
	}
	private void setStateName(String name) {
		myStateName = name;
	}
	private void setBaseState(String state) {
		myBaseState = state;
	}
	private void setStateList(ArrayList states) {
		myStateList = states;
	}
	private void setIsStartState(boolean isStartState) {
		myIsStartState = isStartState;
	}
	private String getStateName() {
		return myStateName;
	}
	private String getBaseState() {
		return myBaseState;
	}
	private boolean getIsStartState() {
		return myIsStartState;
	}

	private void setContextID(String contextID) {
		this.contextID = contextID;
	}
	
	// @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	protected Control createDialogArea(Composite parent) {
		// Create a composite with standard margins and spacing
		Composite container = (Composite) super.createDialogArea(parent);

		// Set help context
		if (this.contextID != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, this.contextID);
		}
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		
		// The following code translates to:
		//	State name: [ _____name_____ ]
		//	Based on:	[ _____name_____ v]
		//
		//  [ ] Start setState
		//
		//					    OK	 Cancel

		// State name: [ _____name_____ ]
		Label nameLabel = new Label(container, SWT.NONE);
		nameLabel.setText(Messages.getString("NewStateDialog.NameLabel"));
		GridData nameLabelData = new GridData();
		nameLabelData.horizontalAlignment = GridData.END;
		nameLabel.setLayoutData(nameLabelData);
		
		// Field editability is fixed when the controls are built, so the setters must be called
		// before open().
		if (myIsStateNameEditable) {
			myStateNameText = new Text(container, SWT.BORDER);
			GridData stateNameTextData = new GridData();
			stateNameTextData.grabExcessHorizontalSpace = true;
			stateNameTextData.horizontalAlignment = GridData.FILL;
			stateNameTextData.widthHint = 145;
			myStateNameText.setLayoutData(stateNameTextData);
			myStateNameText.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					myStateNameText.selectAll();
				}
				public void focusLost(FocusEvent e) {}
			});

			myStateNameText.setText(myStateName);
		} else {
			myReadOnlyStateNameLabel = new Label(container, SWT.NONE);
			myReadOnlyStateNameLabel.setText(myStateName);
		}
		
		// Based on: [ _____name_____ v]
		Label basedOnLabel = new Label(container, SWT.NONE);
		basedOnLabel.setText(Messages.getString("NewStateDialog.BasedOnLabel"));
		GridData basedOnLabelData = new GridData();
		basedOnLabelData.horizontalAlignment = GridData.END;
		basedOnLabel.setLayoutData(basedOnLabelData);
		
		String baseStateName;
		
		// A null or empty base state is shown as the root-state display name.
		if (myBaseState != null && !myBaseState.equals("")) {
			baseStateName = myBaseState;
		} else {
			baseStateName = Messages.getString("StatesView.RootStateName");
		}
		
		if (myIsBaseStateEditable) {
			// READ_ONLY limits the combo to the listed states, so getText matches a list entry.
			myBaseStateCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
			GridData basedOnComboData = new GridData();
			basedOnComboData.grabExcessHorizontalSpace = true;
			basedOnComboData.horizontalAlignment = GridData.FILL;
			myBaseStateCombo.setLayoutData(basedOnComboData);
			myBaseStateCombo.setText(baseStateName);

			int selItem = -1;
			// The list is assumed to start with the root entry; okPressed treats index 0 as the
			// root.
			for (int i = 0; i < myStateList.size(); i++) {
				assert (myStateList.get(i) instanceof String);
				String stateName = (String) myStateList.get(i);
				myBaseStateCombo.add(stateName);
				// Marks the entry matching the base state; with no match nothing is selected and
				// only the preset text shows.
				if (stateName.equals(baseStateName)) { // make sure we select the current base state
					selItem = i;
				}
			}
			if (selItem != -1) {
				myBaseStateCombo.select(selItem);
			}			
		} else {
			myReadOnlyBaseStateLabel = new Label(container, SWT.NONE);
			myReadOnlyBaseStateLabel.setText(baseStateName);
		}

		// [ ] Start setState
		new Label(container, SWT.NONE);	// Padding
		myStartStateCheckbox = new Button(container, SWT.CHECK);
		myStartStateCheckbox.setText(Messages.getString("NewStateDialog.InitialStateLabel"));
		myStartStateCheckbox.setSelection(myIsStartState);
		myStartStateCheckbox.setEnabled(myIsStartStateEnabled);
		
		// Give the first control focus; prevents the first control from initially highlighting.
		if (myIsStateNameEditable) {
			myStateNameText.setFocus();
		} else if (myIsBaseStateEditable) {
			myBaseStateCombo.setFocus();
		} else if (myIsStartStateEnabled) {
			myStartStateCheckbox.setFocus();
		}
		
		return container;
	}
	
	// @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	// @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(myTitle);
	}
	
	// @see org.eclipse.jface.dialogs.Dialog#okPressed()
	protected void okPressed() {
		if (myIsStateNameEditable) {
			String newStateName = myStateNameText.getText();
			// An empty name keeps the dialog open; returning without super.okPressed() prevents it
			// from closing.
			if (newStateName.equals("")) {
				MessageDialog.openError(getShell(), 
										Messages.getString("NewStateDialog.NoStateNameErrorTitle"),
										Messages.getString("NewStateDialog.NoStateNameError"));
				return;
			} else if (!newStateName.equals(myStateName) && nameAlreadyUsed(newStateName)) {
				Object[] args = {newStateName};
				MessageDialog.openError(getShell(), 
										Messages.getString("NewStateDialog.DupStateNameErrorTitle"),
										MessageFormat.format(Messages.getString("NewStateDialog.DupStateNameError"), args));
				return;
			}
		
			myStateName = newStateName;
		}
		
		if (myIsBaseStateEditable) {
			// Index 0 is the root entry, stored as null so newState receives no base state.
			if (myBaseStateCombo.getSelectionIndex() == 0) {
				myBaseState = null;
			} else {
				myBaseState = myBaseStateCombo.getText();
			}
		}
		
		// A disabled checkbox leaves the preset value unchanged.
		if (myIsStartStateEnabled) {
			myIsStartState = myStartStateCheckbox.getSelection();
		}
		
		super.okPressed();
	}
	
	/*
	 * Returns true if the given name matches any name in the existing state
	 * list.
	 */
	private boolean nameAlreadyUsed(String name) {
		// A null list means no names are taken.
		if (myStateList != null) {
			for (int i = 0; i < myStateList.size(); i++) {
				if (myStateList.get(i).equals(name)) {
					return true;
				}
			}
			
			return false;
		} else {
			return false;
		}
	}
}

package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * A UI for creating a new state or editing an existing state.
 * Devotes most of it's space to UI for choosing the state name.
 * Also for choosing the base state and whether the state is the start state of
 * the application.
 * 
 * This is the same dialog for the 3.0 and 4.0 states views.
 */
public class CreateOrEditStateDialog extends Dialog
{

	private String myTitle;
	private Text myStateNameText;
	private Button myStartStateCheckbox;
	private Combo myBaseStateCombo;
	private Label myReadOnlyStateNameLabel;
	private Label myReadOnlyBaseStateLabel;

	/**
	 * Invoke a dialog that allows the user to id a new state. Create the new state in the model.
	 * @param parentShell the shell for this dialog
	 * @param model the model in which the new state is created; it may also get the new state as the start state
	 * of the application.
	 * @param statefulModel the model whose viewed state is switched to the new state
	 * 
	 */
	public static void invokeNewStateDialog(Shell parentShell, IBaseMXMLModel model,
			IStatefulMXMLModel statefulModel)
	{
		// A null model or a root tag that is not a component instance both yield null here, and
		// both are rejected, so the later root.newState call never sees null.
		IBaseComponentInstance root = StateUtils.getRootComponent(model);
		if (root == null) {
			throw new IllegalArgumentException("CreateOrEditStateDialog.invokeNewStateDialog(): model is null, or root is not a component instance");			
		}

		CreateOrEditStateDialog dialog = new CreateOrEditStateDialog(parentShell, Messages.getString("StatesView.NewStateTooltip"));
		dialog.setStateList(StateUtils.getStateNames(model));
		dialog.setContextID("com.adobe.flexbuilder.help.CreateStateDialog"); //$NON-NLS-1$

		// Stays null when the stateful model has no stateful root; the dialog then falls back to
		// the root state name as the base.
		String currentState = null;
		IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent(statefulModel);
		if (statefulRoot != null) {
			currentState = statefulRoot.getViewedState();
		}
		if ( (currentState != null) && !currentState.equals("") ) {
			dialog.setBaseState(currentState); //$NON-NLS-1$			
		} else {
			dialog.setBaseState(Messages.getString("StatesView.RootStateName")); //$NON-NLS-1$
		}


		// Every edit below sits inside one edit batch, and endEditBatch runs in the finally block,
		// so a ModelEditException never leaves the batch open.
		if (dialog.open() == OK) {
			model.beginEditBatch();
			IState newState = null;

			try {
				// root should be non-null here.
				newState = root.newState(dialog.getStateName(), dialog.getBaseState());
				if (newState != null) {
					// The start state is set only when newState returned non-null, so the
					// currentState property never names a state that was not created.
					if (dialog.getIsStartState()) {
						setStartState(root, dialog.getStateName());
					}
				}
			} catch (ModelEditException e) {
				// Read-only failures are dropped without logging; any other edit failure is
				// logged, and the dialog still closes.
				if (!e.isReadOnly()) {
					MXMLPlugin.log("CreateOrEditStateDialog.invokeNewStateDialog(): couldn't edit model", e); //$NON-NLS-1$
				}
			} finally {
				// The viewed state switches even when setting the start state threw, as long as
				// the state itself was created.
				if ( (newState != null) && (statefulRoot != null) ) {
					statefulRoot.setViewedState(newState.getStateName());
				}
				model.endEditBatch();
			}
		}
	}

	/**
	 * A null or empty name removes the currentState property from the root tag, so the application
	 * starts in its default state. Any other name is written as the property value.
	 */
	private static void setStartState(IComponentInstance root, String startState) throws ModelEditException {

		// set the current state on the root tag in the model
		// or remove the property if the name is empty
		if ( (startState == null) || (startState.length() == 0) ) {
			IProperty stateProp = root.getProperty(StateUtils.PROP_CURRENT_STATE);
			if (stateProp != null) {
				stateProp.remove();
			}
		} else {
			root.setProperty(StateUtils.PROP_CURRENT_STATE, startState);
		}
	}

	/**
	 * Invoke a dialog that allows the user edit a state. Make the appropriate modifications to the model.
	 * @param parentShell the shell for this dialog
	 * @param model the model that we want to modify (state name and start state of the application).
	 * @param currentState - the state we want to edit. If currentState == null, then we are looking at the 
	 * default state.
	 * 
	 */	
	public static void invokeEditStateDialog(Shell parentShell, IBaseMXMLModel model,
			IStatefulMXMLModel statefulModel, IState currentState)
	{
		IBaseComponentInstance root = StateUtils.getRootComponent(model);
		if (root == null) {
			throw new IllegalArgumentException("CreateOrEditStateDialog.invokeNewStateDialog(): model is null, or root is not a component instance");			
		}

		CreateOrEditStateDialog dialog = new CreateOrEditStateDialog(parentShell, Messages.getString("StatesView.EditStateTooltip"));
		// In edit mode the base state is only ever shown, never changed, so getBaseState is not
		// read after OK.
		dialog.setBaseStateEditable(false);
		dialog.setContextID("com.adobe.flexbuilder.help.EditStateDialog"); //$NON-NLS-1$

		// Never null: getStartStateName returns "" when there is no start state, which makes the
		// equals call at 163 safe.
		String startStateName = StateUtils.getStartStateName(model);
		boolean wasStartState = false;

		// A null currentState means the default (root) state. Its name is fixed, and it has no
		// base.
		if (currentState == null) {
			dialog.setStateName(Messages.getString("StatesView.RootStateName")); //$NON-NLS-1$
			dialog.setStateNameEditable(false);
			dialog.setBaseState(Messages.getString("StatesView.NoBaseState")); //$NON-NLS-1$

			// With no currentState property the default state is already the start state. The
			// checkbox is checked and disabled, so it cannot be cleared.
			if ( (startStateName == null) || startStateName.equals("") ) {
				wasStartState = true;
				dialog.setIsStartState(true);
				dialog.setStartStateEnabled(false);
			}
		} else {
			dialog.setStateName(currentState.getStateName());
			dialog.setBaseState(currentState.getBasedOn());

			// we need to know if this state used to be the start state
			if (startStateName.equals(currentState.getStateName())) {
				wasStartState = true;
				dialog.setIsStartState(true);
			}
		}

		dialog.setStateList(StateUtils.getStateNames(model));

		if (dialog.open() == OK) {
			model.beginEditBatch();

			try {
				boolean isStartState = dialog.getIsStartState();

				if (currentState != null) {
					String newName = dialog.getStateName();
					// Renaming happens only when the name really changed. A failed rename is
					// logged, and the start-state handling below still runs.
					if (!newName.equals(currentState.getStateName())) {
						try {
							root.renameState(currentState.getStateName(), newName);

							// we need to rename the starting state if this changed the name of the start state
							if (wasStartState && isStartState)
								setStartState(root, newName);
						} catch (ModelEditException e) {
							if (!e.isReadOnly()) {
								MXMLPlugin.log("States View: couldn't rename state", e); //$NON-NLS-1$
							}
						}
					}

					// Unchecking removes the property. Newly checking writes the new name, which
					// is also correct after a rename.
					if (wasStartState && !isStartState) {
						setStartState(root, null);
					} else if (!wasStartState && isStartState) {
						setStartState(root, newName);
					}
				} else {
					// we were editing the default state
					if (!wasStartState && isStartState) {
						setStartState(root, null);
					}
				}
			} catch (ModelEditException e) {
				if (!e.isReadOnly()) {
					MXMLPlugin.log("CreateOrEditStateDialog.invokeEditStateDialog(): couldn't edit model", e); //$NON-NLS-1$
				}
			} finally {
				model.endEditBatch();
			}
		}
	}

	private boolean myIsStateNameEditable = true;
	private boolean myIsBaseStateEditable = true;
	private String myStateName = ""; //$NON-NLS-1$
	private String myBaseState = ""; //$NON-NLS-1$
	private boolean myIsStartState = false;
	private boolean myIsStartStateEnabled = true;
	private List<String> myStateList;
	private String contextID = null;

	/**
	 * Constructor for this dialog
	 * @param parentShell
	 * @param title
	 */
	private CreateOrEditStateDialog(Shell parentShell, String title) {
		// Only the title is stored here. The callers set every other option before open(), because
		// createDialogArea reads them all when it builds the widgets.
		super ( parentShell );
		myTitle = title; 
	}

	/**
	 * Set whether the state name is editable (default == true)
	 * @param isEditable
	 */
	private void setStateNameEditable(boolean isEditable) {
		myIsStateNameEditable = isEditable;
	}

	private void setBaseStateEditable(boolean isEditable) {
		myIsBaseStateEditable = isEditable;
	}

	private void setStartStateEnabled(boolean isEnabled) {
		myIsStartStateEnabled = isEnabled;
	}

	private void setStateName(String stateName) {
		myStateName = stateName;
	}

	private void setBaseState(String baseState) {
		myBaseState = baseState;
	}

	private void setStateList(List<String> stateNames) {
		myStateList = stateNames;
	}

	private void setIsStartState(boolean isStartState) {
		myIsStartState = isStartState;
	}

	private String getStateName() {
		return myStateName;
	}

	private String getBaseState()
	{
		return myBaseState;
	}

	private boolean getIsStartState() {
		return myIsStartState;
	}

	/**
	 * Sets the help system context id to be used for this dialog
	 * @param contextID
	 */
	private void setContextID(String contextID)
	{
		this.contextID = contextID;
	}


	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);

		if (contextID!= null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, contextID);
		}

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);

		// Build the name UI
		Label nameLabel = new Label(container, 0);
		nameLabel.setText(Messages.getString("NewStateDialog.NameLabel")); //$NON-NLS-1$
		GridData nameLabelData = new GridData();
		nameLabelData.horizontalAlignment = SWT.END;
		nameLabel.setLayoutData(nameLabelData);

		if (myIsStateNameEditable) {
			myStateNameText = new Text(container, SWT.BORDER);
			GridData stateNameTextData = new GridData();
			stateNameTextData.grabExcessHorizontalSpace = true;
			stateNameTextData.horizontalAlignment = GridData.FILL;
			// The later horizontalAlignment = BEGINNING replaces FILL, so the text stays at its
			// 145-pixel width hint.
			stateNameTextData.widthHint = 145;
			stateNameTextData.horizontalAlignment = SWT.BEGINNING;
			myStateNameText.setLayoutData(stateNameTextData);
			myStateNameText.addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e) {
					// Selecting the whole text on focus lets typing replace the proposed name in
					// one go.
					myStateNameText.selectAll();
				}

				public void focusLost(FocusEvent e) { }

			});
			myStateNameText.setText(myStateName);
		} else {
			myReadOnlyStateNameLabel = new Label(container, 0);
			myReadOnlyStateNameLabel.setText(myStateName);
		}
		
		// build the base state UI
		Label basedOnLabel = new Label(container, 0);
		basedOnLabel.setText(Messages.getString("NewStateDialog.BasedOnLabel")); //$NON-NLS-1$
		GridData basedOnLabelData = new GridData();
		basedOnLabelData.horizontalAlignment = SWT.END;
		basedOnLabel.setLayoutData(basedOnLabelData);

		// we want to ensure that the caller of this dialog gave us the base state name
		String baseStateName;
		// An empty or null base state is shown under the root state's display name.
		if ( (myBaseState == null) || myBaseState.equals("") ) {
			baseStateName = Messages.getString("StatesView.RootStateName"); //$NON-NLS-1$
		} else {
			baseStateName = myBaseState;
		}

		if (myIsBaseStateEditable) {
			myBaseStateCombo = new Combo(container, SWT.READ_ONLY | SWT.BORDER);
			GridData basedOnComboData = new GridData();
			basedOnComboData.grabExcessHorizontalSpace = true;
			basedOnComboData.horizontalAlignment = GridData.FILL;
			myBaseStateCombo.setLayoutData(basedOnComboData);
			// On a READ_ONLY combo, setText cannot show a value that is not in the list. The
			// select() call below is what shows the base state.
			myBaseStateCombo.setText(baseStateName);

			int selItem = -1;
			// selItem ends at the last entry equal to the base name. If nothing matches, nothing
			// is selected and getSelectionIndex returns -1 at OK.
			for (int i = 0; i < myStateList.size(); i++) {
				String stateName = myStateList.get(i);
				myBaseStateCombo.add(stateName);

				if (stateName.equals(baseStateName)) {
					selItem = i;
				}				
			}
			if (selItem != -1) {
				myBaseStateCombo.select(selItem);
			}
		} else {
			myReadOnlyBaseStateLabel = new Label(container, 0);
			myReadOnlyBaseStateLabel.setText(baseStateName);
		}
		
		// buld the start state UI
		new Label(container, 0);
		myStartStateCheckbox = new Button(container, SWT.CHECK);
		myStartStateCheckbox.setText(Messages.getString("NewStateDialog.InitialStateLabel")); //$NON-NLS-1$
		myStartStateCheckbox.setSelection(myIsStartState);
		myStartStateCheckbox.setEnabled(myIsStartStateEnabled);

		// set the focus
		if (myIsStateNameEditable) {
			myStateNameText.setFocus();
		} else if (myIsBaseStateEditable) {
			myBaseStateCombo.setFocus();
		} else if (myIsStartStateEnabled) {
			myStartStateCheckbox.setFocus();
		}

		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(myTitle);
	}

	protected void okPressed() {
		// On any validation error the method returns before super.okPressed(), so the dialog stays
		// open with the user's input.
		if (myIsStateNameEditable) {
			String newStateName = myStateNameText.getText();

			// First handle invalid state names
			if (!isNameValid(newStateName)) {
				MessageDialog.openError(getShell(),
					Messages.getString("NewStateDialog.InvalidStateNameErrorTitle"), //$NON-NLS-1$
					Messages.getString("NewStateDialog.InvalidStateNameError")); //$NON-NLS-1$
				return;
			}

			// Handle the case where state name is empty
			if (newStateName.equals("")) { //$NON-NLS-1$
				MessageDialog.openError(getShell(),
					Messages.getString("NewStateDialog.NoStateNameErrorTitle"), //$NON-NLS-1$
					Messages.getString("NewStateDialog.NoStateNameError")); //$NON-NLS-1$
				return;
			}

			// Handle dup state names
			if (!newStateName.equals(myStateName)) {
				if (nameAlreadyUsed(newStateName)) {
					Object[] args = { newStateName };
					MessageDialog.openError(getShell(),
						Messages.getString("NewStateDialog.DupStateNameErrorTitle"), //$NON-NLS-1$
						MessageFormat.format(Messages.getString("NewStateDialog.DupStateNameError"), args)); //$NON-NLS-1$
					return;
				}
			}

			myStateName = newStateName;
		}

		if (myIsBaseStateEditable) {
			// Index 0 is the root or holder entry that getStateNames puts first, so it maps to a
			// null base state. If that entry was cleared because real states exist, picking the
			// first real state also gives null.
			if (myBaseStateCombo.getSelectionIndex() == 0) {
				myBaseState = null;
			} else {
				myBaseState = myBaseStateCombo.getText();
			}
		}

		// When the checkbox is disabled, the value set by the caller is kept as it was.
		if (myIsStartStateEnabled) {
			myIsStartState = myStartStateCheckbox.getSelection();
		}

		super.okPressed();
	}

	/**
	 * Validate this state name: it must not start with a digit and
	 * may only contain word characters (letters, digits and underscores).
	 * 
	 * @param newStateName
	 * @return <code>true</code> if the name is valid
	 */
	private boolean isNameValid(String newStateName) {
		// find() succeeds on a leading digit or on any non-word character anywhere. For example,
		// "2a" and "a-b" are rejected, while "a_2" is accepted.
		Pattern nameValidationPatters = Pattern.compile("^\\d|[^\\w]"); //$NON-NLS-1$
		Matcher matcher = nameValidationPatters.matcher(newStateName);
		if (matcher.find()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The search is case-sensitive. When no state list was set, no name counts as used.
	 */
	private boolean nameAlreadyUsed(String name) {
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

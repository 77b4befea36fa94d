/*
 * Wizard page for the generate-getter/setter refactoring, which edits a GenerateGetterSetterData
 * model fetched from the refactoring on each use. createControl builds a variable section and a
 * getter/setter section, then calls update() to copy the model into the widgets. Most listeners
 * write a widget's value into the model, call the model's update(), and then call the page's
 * update(). That method sets each control's enabled state, selection and text from the model, and
 * sets the page message and completion from the model's status. The make-private, namespace and
 * insertion-location listeners only store their value and do not refresh the page.
 */
package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessorManager;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Widget fields are assigned in createControls and read in update, so update must not run before
 * createControls has finished.
 */
public class GenerateGetterSetterWizardPage extends UserInputWizardPage {

	
	// UI elements used within the wizard
	private Composite fVariableGroup;
	private Label fVariableGroupName;
	private Button fMakePrivateCheck;

	private Button fRenameVariable;
	private Text fNewVariableName;
	
	private Button fMakeBindableCheck;
	private Button fDispatchEventCheck;
	/**
	 * Label placed in the first grid column beside fEventName; update enables it exactly when
	 * fEventName is enabled.
	 */
	private Label feventNameLabel;
	private Text fEventName;
	
	// warning displayed for disabled code units
	private Composite fDisabledUnitsInfoGroup;
	private Label fDisabledUnitsImage;
	private Label fDisabledUnitsReason;
	
	// getter/setter elements
	private Text fGetsetName;
	private Button fGenGetterCheck;
	private Button fGenSetterCheck;
	private Combo fInsertLocationCombo;
	private Combo fNamespaceCombo;
	private Composite fGetsetGroup;
	private Label fGetsetGroupName;
	/**
	 * nlComposite1 holds the variable section, a title label over a bordered group. nlComposite2
	 * holds the getter/setter section built the same way.
	 */
	private Composite nlComposite1;
	private Composite nlComposite2;


	public GenerateGetterSetterWizardPage() {
		// The page name passed to the wizard framework is the fully qualified class name.
		super(GenerateGetterSetterWizardPage.class.getName());
	}
	
	@Override
	public void dispose() {
		
		fVariableGroup = null;
		fGetsetGroup = null;
		fGetsetGroupName = null;
		fVariableGroupName = null;
		fMakePrivateCheck = null;
		fRenameVariable = null;
		fNewVariableName = null;
		fMakeBindableCheck = null;
		fDispatchEventCheck = null;
		fDisabledUnitsInfoGroup = null;
		fDisabledUnitsImage = null;
		fDisabledUnitsReason = null;
		feventNameLabel = null;
		fEventName = null;
		fGetsetName = null;
		fGenGetterCheck = null;
		fGenSetterCheck = null;
		fInsertLocationCombo = null;
		nlComposite1 = null;
		nlComposite2 = null;
		
		// References are cleared before the superclass disposes the page.
		super.dispose();
	}
	
	@Override
    public void createControl(Composite parent) {
		Composite topLevel= createRootComposite(parent);
		// Controls must exist before setControl registers the tree and before update() reads every
		// widget field and the refactoring's model.
		createControls(topLevel);
        setControl(topLevel);
        update();
        
	}
	
	
	private Composite createRootComposite( Composite parent ) {
		
		// Builds the page's root with 20-pixel margins on the left, right and top and 5 on the
		// bottom. marginWidth and marginHeight are zeroed so they add no extra space.
		Composite root = new Composite(parent, SWT.NONE  );
		
		GridLayout layout = new GridLayout();
        layout.marginLeft = 20;
        layout.marginRight = 20;
        layout.marginTop = 20;
        layout.marginBottom = 5;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        root.setLayout(layout);
        
        GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
        root.setLayoutData( gd );
        
        // Loads font metrics for the root so dialog-unit conversions on this page work.
        initializeDialogUnits(root);
        Dialog.applyDialogFont(root);
        
        return root;
	}
	
	/**
	 * Builds the two sections in order, variable options first and then getter/setter options,
	 * each as a plain label above a bordered two-column composite.
	 */
	private void createControls(Composite parent) {
		
		{
			nlComposite1 = new Composite(parent, SWT.NONE);
			GridLayout nlCompositeLayout1 = new GridLayout(1, false);

			nlCompositeLayout1.marginLeft = 0;
			nlCompositeLayout1.marginRight = 0;
			nlCompositeLayout1.marginTop = 0;
			nlCompositeLayout1.marginBottom = 0;

			nlCompositeLayout1.marginWidth = 0;
			nlCompositeLayout1.marginHeight = 0;
			nlComposite1.setLayout(nlCompositeLayout1);

			GridData nlCompositelayoutData1 = new GridData(SWT.CENTER,
					SWT.TOP, false, false);
			nlComposite1.setLayoutData(nlCompositelayoutData1);

			// Looks like a label, but functions like a group
			GridData gridData;
			{
				fVariableGroupName = new Label(nlComposite1, SWT.NONE);
				fVariableGroupName.setText(Messages
						.getString("GenerateGetterSetterWizardPage.variableGroupTitle")); //$NON-NLS-1$
				gridData = new GridData(SWT.LEFT,
						SWT.TOP, true, false);
				fVariableGroupName.setLayoutData(gridData);
			}

			// A bordered composite under the plain title label stands in for a titled group.
			fVariableGroup = new Composite(nlComposite1, SWT.BORDER);

			// Two columns: a checkbox or label goes in the first and a text field in the second.
			// Full-width checkboxes set horizontalSpan = 2.
			GridLayout varGridLayout = new GridLayout(2, false);

			varGridLayout.marginLeft = 25;
			varGridLayout.marginRight = 25;
			varGridLayout.marginTop = 25;
			varGridLayout.marginBottom = 25;

			varGridLayout.marginWidth = 0;
			varGridLayout.marginHeight = 0;
			fVariableGroup.setLayout(varGridLayout);

			GridData layoutData = new GridData(SWT.LEFT,
					SWT.TOP, true, true);
			// A 370-pixel width hint gives the group a fixed preferred width, so both sections
			// line up.
			layoutData.widthHint = 370;
			fVariableGroup.setLayoutData(layoutData);

			fMakePrivateCheck = new Button(fVariableGroup, SWT.CHECK);
			// this spans both columns, so set grid data
			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			fMakePrivateCheck.setLayoutData(gd);
			// Attaches an identifier string under the key "name". The widget's behaviour does not
			// depend on it.
			fMakePrivateCheck.setData("name", "makePrivateCheck"); //$NON-NLS-1$ //$NON-NLS-2$
			fMakePrivateCheck.setText(Messages
					.getString("GenerateGetterSetterWizardPage.MakeVariablePrivate")); //$NON-NLS-1$
			// add a listener
			fMakePrivateCheck.addSelectionListener(new SelectionAdapter() {
				// Only the flag is stored. Neither the model's update() nor the page's update() is
				// called, so the status message is not recomputed here.
				public void widgetSelected(SelectionEvent e) {
					GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
							.get_getsetModel();
					getsetModel.setMakeVarPrivate(fMakePrivateCheck
							.getSelection());
				}
			});

			// Add controls to rename the variable
			{

				fRenameVariable = new Button(fVariableGroup, SWT.CHECK);
				fRenameVariable.setData("name", "renameVariableButton"); //$NON-NLS-1$ //$NON-NLS-2$
				gd = new GridData(SWT.BEGINNING, SWT.CENTER,
						false, false);
				fRenameVariable.setLayoutData(gd);
				fRenameVariable.setText(Messages
						.getString("GenerateGetterSetterWizardPage.RenameVariableTo")); //$NON-NLS-1$

				fNewVariableName = new Text(fVariableGroup, SWT.BORDER);
				fNewVariableName.setData("name", "newVariableName"); //$NON-NLS-1$ //$NON-NLS-2$
				gd = new GridData(SWT.FILL, SWT.CENTER, true,
						false);
				fNewVariableName.setLayoutData(gd);

				fRenameVariable.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
								.get_getsetModel();
						// The current text is pushed along with the flag, so a name typed before
						// the box was checked reaches the model. The page's update() then enables
						// fNewVariableName from getRenameVar().
						getsetModel.setRenameVar(fRenameVariable
								.getSelection());
						getsetModel.setRenameVarName(fNewVariableName.getText());
						getsetModel.update();
						GenerateGetterSetterWizardPage.this.update();
					}
				});

				fNewVariableName.addKeyListener(new KeyAdapter() {
					// keyReleased fires after every key, so the model gets the full text on each
					// keystroke. The page's update() then writes the text back only if it differs,
					// which keeps the caret in place.
					public void keyReleased(KeyEvent e) {
						GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
								.get_getsetModel();
						getsetModel.setRenameVarName(fNewVariableName
								.getText());
						getsetModel.update();
						GenerateGetterSetterWizardPage.this.update();
					}
				});

			}

			// Add controls for making the variable bindable
			{

				fMakeBindableCheck = new Button(fVariableGroup, SWT.CHECK);
				fMakeBindableCheck
						.setText(Messages
								.getString("GenerateGetterSetterWizardPage.MakeBindable")); //$NON-NLS-1$

				gd = new GridData();
				gd.horizontalSpan = 2;
				fMakeBindableCheck.setLayoutData(gd);

				fMakeBindableCheck.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {

						GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
								.get_getsetModel();
						getsetModel.setDoBindable(fMakeBindableCheck
								.getSelection());
						// The dispatch flag is ANDed with the bindable flag, so unchecking
						// bindable also clears dispatch in the model. For example, dispatch
						// checked and bindable unchecked gives true && false = false, even though
						// the dispatch checkbox may still show selected until update() resets it.
						getsetModel
								.setDoDispatchEvent(fDispatchEventCheck
										.getSelection()
										&& fMakeBindableCheck.getSelection());
						getsetModel.update();
						GenerateGetterSetterWizardPage.this.update();
					}

				});

				fDispatchEventCheck = new Button(fVariableGroup, SWT.CHECK);
				fDispatchEventCheck
						.setText(Messages
								.getString("GenerateGetterSetterWizardPage.DispatchCustomEvent")); //$NON-NLS-1$

				gd = new GridData();
				// An indent of 15 puts the dispatch checkbox under the bindable checkbox. The
				// event-name label below uses 32 to sit one level deeper.
				gd.horizontalIndent = 15;
				gd.horizontalSpan = 2;
				fDispatchEventCheck.setLayoutData(gd);

				fDispatchEventCheck.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {

						GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
								.get_getsetModel();
						// The dispatch flag is written as-is here. update() disables this checkbox
						// unless bindable is selected, so it can only be toggled on while bindable
						// is on.
						getsetModel.setDoDispatchEvent(fDispatchEventCheck
								.getSelection());
						getsetModel.update();
						GenerateGetterSetterWizardPage.this.update();
					}

				});

				feventNameLabel = new Label(fVariableGroup, SWT.NONE);
				feventNameLabel
						.setText(Messages
								.getString("GenerateGetterSetterWizardPage.CustomEventName")); //$NON-NLS-1$

				gd = new GridData();
				gd.horizontalIndent = 32;
				feventNameLabel.setLayoutData(gd);

				fEventName = new Text(fVariableGroup, SWT.BORDER);
				gd = new GridData(SWT.FILL, SWT.CENTER, true,
						false);
				fEventName.setLayoutData(gd);

				fEventName.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
								.get_getsetModel();
						// Each released key sends the whole event-name text to the model and
						// refreshes the page, as the rename field does.
						getsetModel.setEventName(fEventName.getText());
						getsetModel.update();
						GenerateGetterSetterWizardPage.this.update();
					}
				});
			}

			// Add controls to inform the user that the code units that would
			// need to be modified were disabled
			boolean rentrance = ((GenerateGetterSetterRefactoring) getRefactoring())
					.get_getsetModel().getRentrance();
			// When the model's getRentrance() is true, an info icon and message row is added
			// across both columns, 20 pixels below the other controls. update() uses the same flag
			// to disable the rename checkbox.
			if (rentrance) {
				fDisabledUnitsInfoGroup = new Composite(fVariableGroup,
						SWT.NONE);
				gd = new GridData();
				gd.horizontalSpan = 2;
				gd.verticalIndent = 20;
				fDisabledUnitsInfoGroup.setLayoutData(gd);

				GridLayout layout = new GridLayout(2, false);
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				fDisabledUnitsInfoGroup.setLayout(layout);

				fDisabledUnitsImage = new Label(fDisabledUnitsInfoGroup,
						SWT.NONE);
				// The image is looked up by key in the JFace image registry.
				fDisabledUnitsImage.setImage(JFaceResources
						.getImage("dialog_messasge_info_image")); //$NON-NLS-1$

				gridData = new GridData(SWT.LEFT, SWT.TOP,
						false, false);
				fDisabledUnitsImage.setLayoutData(gridData);

				fDisabledUnitsReason = new Label(fDisabledUnitsInfoGroup,
						SWT.NONE);
				fDisabledUnitsReason
						.setText(Messages
								.getString("GenerateGetterSetterWizardPage.DisabledUnitsReason")); //$NON-NLS-1$

				gridData = new GridData(SWT.LEFT, SWT.TOP,
						true, false);
				fDisabledUnitsReason.setLayoutData(gridData);

			}
		}

		{
			nlComposite2 = new Composite(parent, SWT.NONE);

			GridLayout nlCompositeLayout2 = new GridLayout(1, false);
			nlCompositeLayout2.marginLeft = 0;
			nlCompositeLayout2.marginRight = 0;
			nlCompositeLayout2.marginTop = 0;
			nlCompositeLayout2.marginBottom = 0;
			nlCompositeLayout2.marginWidth = 0;
			nlCompositeLayout2.marginHeight = 0;
			nlComposite2.setLayout(nlCompositeLayout2);

			GridData nlCompositelayoutData2 = new GridData(SWT.CENTER,
					SWT.TOP, true, false);
			// Unlike the first section, this holder grabs the horizontal space.
			nlComposite2.setLayoutData(nlCompositelayoutData2);

			// Looks like a label, but functions like a group
			{
				fGetsetGroupName = new Label(nlComposite2, SWT.NONE);
				fGetsetGroupName
						.setText(Messages
								.getString("GenerateGetterSetterWizardPage.getterSetterGroupTitle")); //$NON-NLS-1$

				GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true,
						false);
				// A 20-pixel vertical indent separates the second section's title from the first
				// section.
				gridData.verticalIndent = 20;
				fGetsetGroupName.setLayoutData(gridData);
			}

			fGetsetGroup = new Composite(nlComposite2, SWT.BORDER);

			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.marginLeft = 25;
			gridLayout.marginRight = 25;
			gridLayout.marginTop = 25;
			gridLayout.marginBottom = 25;
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			fGetsetGroup.setLayout(gridLayout);
			GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, true,
					true);
			layoutData.widthHint = 370;
			fGetsetGroup.setLayoutData(layoutData);

			// create controls

			// Name of getter/setter

			Label getsetLabel = new Label(fGetsetGroup, SWT.NONE);
			getsetLabel
					.setText(Messages
							.getString("GenerateGetterSetterWizardPage.GetterSetterName")); //$NON-NLS-1$
			// use the default layout

			fGetsetName = new Text(fGetsetGroup, SWT.BORDER);
			fGetsetName.setData("name", "getsetName"); //$NON-NLS-1$ //$NON-NLS-2$
			// then we want to ensure it is a reasonable size
			GridData gd = new GridData();
			// Without a width hint the text field would size itself to its initial text, which may
			// be empty.
			gd.widthHint = 200; // width in pixels
			fGetsetName.setLayoutData(gd);

			// add a listener to detect when something is changed, so
			// that we can update our model appropriately
			fGetsetName.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
							.get_getsetModel();
					// The model gets the accessor name on every keystroke, and its status may
					// change as a result, which update() then shows as the page message.
					getsetModel.setGetsetName(fGetsetName.getText());
					getsetModel.update();
					GenerateGetterSetterWizardPage.this.update();
				}
			});

			// "Generate:" text label
			{
				Label generateLabel = new Label(fGetsetGroup, SWT.NONE);
				generateLabel
						.setText(Messages
								.getString("GenerateGetterSetterWizardPage.Generate")); //$NON-NLS-1$
				// we don't want the horizontal to fill
				generateLabel.setLayoutData(new GridData(SWT.LEFT,
						SWT.TOP, false, false));

			}

			// Composite that contains the check boxes to generate
			// getter and setters
			{

				// SWT.NULL is style 0, the same as SWT.NONE. The vertical RowLayout stacks the two
				// checkboxes 10 pixels apart in the second column beside the "Generate:" label.
				Composite getsetCheckComposite = new Composite(fGetsetGroup,
						SWT.NULL);

				RowLayout getsetchecklayout = new RowLayout(SWT.VERTICAL);
				getsetchecklayout.spacing = 10;

				getsetCheckComposite.setLayout(getsetchecklayout);

				fGenGetterCheck = new Button(getsetCheckComposite, SWT.CHECK);
				fGenGetterCheck.setData("name", "getterCheck"); //$NON-NLS-1$ //$NON-NLS-2$
				fGenGetterCheck
						.setText(Messages
								.getString("GenerateGetterSetterWizardPage.GetterLabel")); //$NON-NLS-1$
				// This initial selection is replaced as soon as createControl calls update(),
				// which sets the checkbox from getDoGetter().
				fGenGetterCheck.setSelection(true);
				fGenGetterCheck.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
								.get_getsetModel();
						getsetModel.setDoGetter(fGenGetterCheck.getSelection());
						getsetModel.update();
						GenerateGetterSetterWizardPage.this.update();
					}
				});

				fGenSetterCheck = new Button(getsetCheckComposite, SWT.CHECK);
				fGenSetterCheck
						.setText(Messages
								.getString("GenerateGetterSetterWizardPage.SetterLabel")); //$NON-NLS-1$
				fGenSetterCheck.setData("name", "setterCheck"); //$NON-NLS-1$ //$NON-NLS-2$
				// As with the getter checkbox, the model's getDoSetter() decides the state shown
				// after the first update().
				fGenSetterCheck.setSelection(true);
				fGenSetterCheck.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
								.get_getsetModel();
						getsetModel.setDoSetter(fGenSetterCheck.getSelection());
						getsetModel.update();
						GenerateGetterSetterWizardPage.this.update();
					}
				});

			}

			// Namespace to get/set in
			{
				Label namespaceLabel = new Label(fGetsetGroup, SWT.NONE);
				namespaceLabel
						.setText(Messages
								.getString("GenerateGetterSetterWizardPage.NamespaceLabel")); //$NON-NLS-1$
				// READ_ONLY limits the user to the listed entries, so a selection index always
				// refers to a model namespace.
				fNamespaceCombo = new Combo(fGetsetGroup, SWT.BORDER
						| SWT.READ_ONLY);
				fNamespaceCombo.setData("name", //$NON-NLS-1$
						"namespaceCombo"); //$NON-NLS-1$
				GridData nsComboData = new GridData();
				nsComboData.grabExcessHorizontalSpace = true;
				nsComboData.widthHint = 200;
				fNamespaceCombo.setLayoutData(nsComboData);

				// populate the combo from the  model
				GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
						.get_getsetModel();
				ArrayList<GenerateGetterSetterData.NamespaceInfo> allNamespaces = getsetModel
						.getAllNamespaces();
				// Combo item i is built from allNamespaces entry i, so the index the listener
				// passes to the model matches the list order. The label is shortName alone, or
				// "shortName - packageName" when the package is non-empty. For example, shortName
				// "x" with packageName "a.b" gives "x - a.b", and with "" gives "x".
				for (int i = 0; i < allNamespaces.size(); ++i) {
					String label = allNamespaces.get(i).shortName;
					final String pkg = allNamespaces.get(i).packageName;
					if (pkg != null && pkg.length() > 0) {
						label += " - " + pkg;
					}
					fNamespaceCombo.add(label);
				}

				fNamespaceCombo.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
								.get_getsetModel();
						// Only the index is stored. The page is not refreshed, and update() later
						// selects getGetterSetterNamespaceIndex() from the model.
						getsetModel
								.setGetterSetterNamespace(fNamespaceCombo
										.getSelectionIndex());
					}

				});
			}

			// Location to insert the getter/setter functions
			{
				Label insertLocationLabel = new Label(fGetsetGroup, SWT.NONE);
				insertLocationLabel
						.setText(Messages
								.getString("GenerateGetterSetterWizardPage.InsertCode")); //$NON-NLS-1$
				fInsertLocationCombo = new Combo(fGetsetGroup, SWT.BORDER
						| SWT.READ_ONLY);
				fInsertLocationCombo.setData("name", //$NON-NLS-1$
						"insertLocationCombo"); //$NON-NLS-1$
				GridData posComboData = new GridData();
				posComboData.grabExcessHorizontalSpace = true;
				posComboData.widthHint = 200;
				fInsertLocationCombo.setLayoutData(posComboData);

				// Fill the combo from the location processor manager
				String[] labels = FunctionLocationProcessorManager
						.getInstance().getDescriptions();

				// Items are added in the order the manager returns them. The listener passes the
				// selected position to the model, so that index is read against this same
				// ordering.
				for (String curlabel : labels) {
					fInsertLocationCombo.add(curlabel);
				}

				fInsertLocationCombo.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
								.get_getsetModel();
						// As with the namespace combo, only the index is stored and no refresh
						// follows.
						getsetModel
								.setInsertionLocationIndex(fInsertLocationCombo
										.getSelectionIndex());
					}

				});
			}
		}

	}
	
	/**
	 * Set the text from a string if the existing text is different.
	 * This is to avoid moving the cursor if we get called when the
	 * text is in the middle of being edited.
	 * 
	 * @param t the text to set
	 * @param s the string to set the text to
	 */
	private void setTextIfChanged(Text t, String s) {
		
		// s must be non-null, because equals is called on it. Equal text is left untouched, so the
		// caret is not moved while the user is typing.
		if( !s.equals(t.getText()) )
			t.setText(s);
	}
	
	
	/**
	 * Update the wizard 
	 */
	private void update() {
		// Runs once after the controls are built and again after most listeners have updated the
		// model. The model is the only source of state here: each widget is overwritten from it.
		GenerateGetterSetterData getsetModel = ((GenerateGetterSetterRefactoring) getRefactoring())
				.get_getsetModel();

		
		// See if the variable is already private
		// If it is, we don't want to prompt for making it private
		// again
		synchronized( CMFactory.getLockObject() )
		{
			// The privacy query runs while holding the lock object from CMFactory.getLockObject(),
			// so it is serialized with other code that synchronizes on that object. A variable
			// that is already private gets a disabled checkbox.
			fMakePrivateCheck.setEnabled(!getsetModel
					.getTargetVariable().isPrivate());
		} // synchronized
		
		fMakePrivateCheck.setSelection(getsetModel.getMakeVarPrivate());

		fRenameVariable.setSelection(getsetModel.getRenameVar());

		{

			// Renaming is disabled whenever getRentrance() is true. The same flag adds the info
			// row in createControls.
			fRenameVariable.setEnabled(!getsetModel.getRentrance());
			// enable the new name only when the box is checked
			fNewVariableName.setEnabled(getsetModel.getRenameVar());
		}

		// update the rename variable controls
		setTextIfChanged(fNewVariableName, getsetModel.getRenameVarName() );

		// Namespace combo
		int nsIndex = getsetModel.getGetterSetterNamespaceIndex();
		// Combo.select ignores indexes that are out of range, so an index of -1 from the model
		// leaves the current selection as it is.
		fNamespaceCombo.select(nsIndex);
		
		// get/set function names
		setTextIfChanged(fGetsetName, getsetModel.getGetsetName() );

		// enable/disable the check boxes
		fGenGetterCheck.setEnabled(!getsetModel.getGetterAlreadyExists()
				&& !getsetModel.getDoBindable());

		// make sure we're not a const variable
		fGenSetterCheck.setEnabled(!getsetModel.getTargetVariable()
				.getVariableNode().isConst()
				&& !getsetModel.getSetterAlreadyExists()
				&& !getsetModel.getDoBindable());

		// checked state
		fGenGetterCheck.setSelection(getsetModel.getDoGetter());
		fGenSetterCheck.setSelection(getsetModel.getDoSetter());

		// combo location
		fInsertLocationCombo.select(getsetModel
				.getInsertionLocationIndex());

		
		// enabling the "bindable" check box
		fMakeBindableCheck.setEnabled(!getsetModel
				.getTargetVariable().getVariableNode().isConst()
				&& getsetModel.getDoGetter() && getsetModel.getDoSetter()
				&& !getsetModel.getGetterAlreadyExists()
				&& !getsetModel.getSetterAlreadyExists()
				&& !getsetModel.getBindableAlreadyExists()
				&& !getsetModel.getGlobalBindableExists());
		fMakeBindableCheck.setSelection(getsetModel.getDoBindable());

		// enabling the "dispatch event" check box
		fDispatchEventCheck.setEnabled(!getsetModel
				.getDispatchEventAlreadyExists()
				&& fMakeBindableCheck.getSelection()
				&& getsetModel.getDoGetter()
				&& getsetModel.getDoSetter()
				&& !getsetModel.getSetterAlreadyExists() && !getsetModel
				.getGetterAlreadyExists());
		fDispatchEventCheck.setSelection(getsetModel.getDoDispatchEvent());

		// enabling and setting the event name
		setTextIfChanged(fEventName, getsetModel.getEventName() );
		// The event name is editable only when the dispatch checkbox is both enabled and selected.
		// This uses the widget states set just above, and the label follows the text field.
		fEventName.setEnabled( fDispatchEventCheck.isEnabled()
				&& fDispatchEventCheck.getSelection());
		feventNameLabel.setEnabled( fEventName.isEnabled() );


		{
			// The message is refreshed from the same status that decides completion, so the
			// message and the Finish button always match.
			setMessageToStatus(getsetModel.getStatus());

			// enable the Wizard's finish button only if the status is ok, warning or info
			int sev = getsetModel.getStatus().getSeverity();
			// OK, WARNING and INFO let the user finish. ERROR, and any other severity such as
			// CANCEL, marks the page incomplete.
			setPageComplete(sev == IStatus.OK || sev == IStatus.WARNING || sev == IStatus.INFO);
		}

	}

	/**
	 * Put the right message to the wizard based on the status
	 * 
	 * @param status
	 *            the status to use
	 */
	private void setMessageToStatus(IStatus status) {

		// An empty message keeps type NONE whatever the severity. A severity not listed in the
		// switch, such as CANCEL, also stays NONE. getMessage() must return non-null, because its
		// length is read.
		int messageType = IMessageProvider.NONE;
		final String message = status.getMessage();
		if (message.length() > 0) {
			switch (status.getSeverity()) {
			case IStatus.OK:
				messageType = IMessageProvider.NONE;
				break;
			case IStatus.INFO:
				messageType = IMessageProvider.INFORMATION;
				break;
			case IStatus.WARNING:
				messageType = IMessageProvider.WARNING;
				break;
			case IStatus.ERROR:
				messageType = IMessageProvider.ERROR;
				break;
			}
		}
		// The message is set even when empty, which replaces any earlier message on the page.
		setMessage(status.getMessage(), messageType);
	}


}

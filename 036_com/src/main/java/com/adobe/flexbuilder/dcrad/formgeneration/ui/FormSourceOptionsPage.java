/*
 * Wizard page where the user picks the source of a generated form: a data type, a service call, or
 * a master control. The constructor copies the stored choices from the shared
 * IFormGenerationOptions into two ServiceCallOptions models and turns the stored FormInputType
 * into one of three localized labels. createControl builds a read-only combo of those labels above
 * a StackLayout with one panel per source. Changing the combo stores the label, writes the
 * matching enum back to the options, then swaps the visible panel and recomputes page completion.
 * gatherUserSelection copies only the values of the source chosen at that moment back into the
 * options.
 */
package com.adobe.flexbuilder.dcrad.formgeneration.ui;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.FormCodeGenerationUtility;
import com.adobe.flexbuilder.dcrad.codegen.IFormGenerationOptions;
import com.adobe.flexbuilder.dcrad.codegen.IFormGenerationUIOptions.FormInputType;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.extensions.MasterComponentInfo;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Contains fields and layout for source selection and options. There are three
 * sources: DataType, ServiceCall or MasterControl
 */
public class FormSourceOptionsPage extends WizardPage implements
        IUserSelectionsPage
{
    /**
     * Lists type names; each item's text is also a setData key pointing to its IComplexType, so
     * the selected text can be turned back into a type.
     */
    private Combo fDataTypesCombo;
    private Composite fDataTypeParent;
    private Composite fNewServiceCallParent;
    /**
     * Shows exactly one of fDataTypeParent, fNewServiceCallParent or fMasterControlParent inside
     * fFormInputLayersParent, chosen by inputType.
     */
    private StackLayout fFormInputLayout;
    private Group fFormInputLayersParent;
    private Composite fMasterControlParent;
    private Button fDataTypeFormEditable;
    private Button fDetailsFormEditable;
    /**
     * Checkbox in the master-control panel; when checked, the service and operation picked in
     * fNewServiceCallPanelForDetails are used instead of the master's data provider operation.
     */
    private Button fMakeNewCall;

    /**
     * These three labels are both the combo items and the values inputType is compared against
     * with equals. If two messages resolved to the same text, the first matching branch of each
     * if-chain would always win.
     */
    private static final String serviceCallOption = Messages
            .getString("FormSourceOptionsPage.ServiceCallOption"); //$NON-NLS-1$
    private static final String masterControlOption = Messages
            .getString("FormSourceOptionsPage.MasterControl"); //$NON-NLS-1$
    private static final String dataTypeOption = Messages
            .getString("FormSourceOptionsPage.DataTypeOption"); //$NON-NLS-1$

    /**
     * Holds the current combo label, not the enum. It stays at the service-call label when the
     * stored input type matches no case of the constructor switch.
     */
    private String inputType = serviceCallOption;
    private Combo fFormForOptionsCombo;

    /**
     * The first panel is the service-call source panel; the second is embedded in the
     * master-control panel to pick an optional new call.
     */
    private NewServiceCallPanel fNewServiceCallPanel;
    private NewServiceCallPanel fNewServiceCallPanelForDetails;

    private IComplexType fSelectedEntity = null;
    private IFormGenerationOptions fOptions;
    /**
     * Backing models that the two panels are built on; gatherUserSelection reads them back after
     * each panel's own gatherUserSelection.
     */
    private ServiceCallOptions serviceCallOptions;
    private ServiceCallOptions detailOptions;

    protected FormSourceOptionsPage(IFormGenerationOptions options)
    {
        // The page is given an empty name; only the title and message are shown.
        super(""); //$NON-NLS-1$
        this.setTitle(Messages.getString("FormSourceOptionsPage.ChooseSource")); //$NON-NLS-1$
        this.setMessage(Messages
                .getString("FormSourceOptionsPage.SelectSourceMessage")); //$NON-NLS-1$

        fOptions = options;

        // The main panel's model is seeded with the call-result fields as well as the service,
        // operation and form flags, so reopening the page shows the earlier choices.
        serviceCallOptions = new ServiceCallOptions();
        serviceCallOptions.setSelectedCallResult(fOptions
                .getSelectedCallResult());
        serviceCallOptions.setCallResultOperation(fOptions
                .getCallResultOperation());
        serviceCallOptions.setCallResultFormEditable(fOptions
                .getIsCallResultFormEditable());
        serviceCallOptions.setFlexService(fOptions.getSelectedService());
        serviceCallOptions.setServiceOperation(fOptions.getSelectedOperation());
        serviceCallOptions.setGenerateOperationInputForm(fOptions
                .getGenerateOperationInputForm());
        serviceCallOptions.setGenerateOperationOutputForm(fOptions
                .getGenerateOperationOutputForm());
        serviceCallOptions.setOperationOutputFormEditable(fOptions
                .getIsOperationOutputFormEditable());
        fNewServiceCallPanel = new NewServiceCallPanel(this,
                serviceCallOptions);

        // The details model gets only the service, operation and form flags, not the call-result
        // fields, because existing results are turned off for that panel in
        // createMasterControlPanel.
        detailOptions = new ServiceCallOptions();
        detailOptions.setFlexService(fOptions.getSelectedService());
        detailOptions.setServiceOperation(fOptions.getSelectedOperation());
        detailOptions.setGenerateOperationInputForm(fOptions
                .getGenerateOperationInputForm());
        detailOptions.setGenerateOperationOutputForm(fOptions
                .getGenerateOperationOutputForm());
        detailOptions.setOperationOutputFormEditable(fOptions
                .getIsOperationOutputFormEditable());
        fNewServiceCallPanelForDetails = new NewServiceCallPanel(this,
                detailOptions);

        // Sets the main panel's fields directly, next to the values already carried by
        // serviceCallOptions; the details panel gets no such assignment.
        fNewServiceCallPanel.fSelectedOperation = fOptions
                .getSelectedOperation();

        fSelectedEntity = fOptions.getSelectedEntity();

        fNewServiceCallPanel.fSelectedService = fOptions.getSelectedService();

        // Maps the stored enum to its label so createControl can preselect it with indexOf; the
        // default case keeps the service-call label.
        switch (fOptions.getInputType())
        {
        case DATA_TYPE:
            inputType = dataTypeOption;
            break;
        case SERVICE_OPERATION:
            inputType = serviceCallOption;
            break;
        case MASTER_CONTROL:
            inputType = masterControlOption;
            break;
        default:
            break;
        }

    }

    @Override
    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        // Two columns: the "generate form for" label and its combo share a row, and the panel
        // stack spans both.
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The generator chooser, when shown, is placed above the source combo because it is added
        // to the grid first.
        addFormGeneratorsSelection(container);

        GridData inputSelectionData = new GridData(SWT.FILL, SWT.NONE, true,
                false);
        Label formForLabel = new Label(container, SWT.NONE);
        formForLabel
                .setText(Messages.getString("FormSourceOptionsPage.GenerateFormSource")); //$NON-NLS-1$

        fFormForOptionsCombo = new Combo(container, SWT.READ_ONLY);
        fFormForOptionsCombo.add(serviceCallOption);
        fFormForOptionsCombo.add(masterControlOption);
        fFormForOptionsCombo.add(dataTypeOption);
        fFormForOptionsCombo.setLayoutData(inputSelectionData);
        fFormForOptionsCombo.setData("name", "GenerateFormFor"); //$NON-NLS-1$ //$NON-NLS-2$
        fFormForOptionsCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
            	// Order matters: inputType must be updated before setOptionsInputType and
            	// configureDialogForCurrentFormInput, since both branch on it.
            	inputType = fFormForOptionsCombo.getText();
            	setOptionsInputType();
                configureDialogForCurrentFormInput();
            }
        });

        fFormInputLayersParent = new Group(container, SWT.NONE);
        GridData parentData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Spanning two columns lets the panel stack take the full width under the label/combo row.
        parentData.horizontalSpan = 2;
        fFormInputLayersParent.setLayoutData(parentData);
        fFormInputLayout = new StackLayout();
        fFormInputLayersParent.setLayout(fFormInputLayout);

        // add all choices to the stack
        fDataTypeParent = createDataTypeSelectionSection(fFormInputLayersParent);
        fNewServiceCallParent = fNewServiceCallPanel.createNewServiceCallPanel(fFormInputLayersParent);
        fMasterControlParent = createMasterControlPanel(fFormInputLayersParent);

        // inputType is always one of the three labels added above, so indexOf finds a valid index.
        fFormForOptionsCombo.select(fFormForOptionsCombo.indexOf(inputType));
        // The first configure call also sets the initial page-complete state before the control is
        // handed to the wizard.
        configureDialogForCurrentFormInput();

        this.setControl(container);
    }

    private void addFormGeneratorsSelection(Composite parent)
    {
        // The chooser appears only when no component instance is preselected, the project has LCDS
        // or the model nature, and there are at least two generators. For example, a map with one
        // generator takes the else branch and stores the default. In the chooser branch, the
        // options change only when the user makes a choice.
        Map<String, IConfigurationElement> generators = FormGeneratorExtensionManager.getInstance().getGenerators();
        if (fOptions.getSelectedComponentInstance() == null
                && (FormGeneratorExtensionManager.getInstance().hasLCDS()
                        || FormGeneratorExtensionManager.getInstance().hasModelNature())
                && generators != null && generators.size() > 1)
        {
           new FormGeneratorChoiceUI(parent, generators.values(),
                new FormGeneratorChoiceUI.IFormGenertorSelectionEvent()
                {
                    @Override
                    public void onSelect(IConfigurationElement selectedGenertor)
                    {
                        fOptions.setFormGenerator(selectedGenertor);
                    }
                });
        }
        else
        {
            fOptions.setFormGenerator(FormGeneratorExtensionManager.getInstance().getDefaultFormGenerator());
        }

    }

    private Composite createMasterControlPanel(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(1, false));

        GridData span = new GridData(SWT.FILL, SWT.NONE, true, false);
        span.horizontalSpan = 2;

        Label master = new Label(container, SWT.NONE);
        String label = Messages.getString("FormSourceOptionsPage.SelectMasterControl"); //$NON-NLS-1$
        // Two spaces separate the prompt from the master component's name, or from "None".
        label = label.concat("  "); //$NON-NLS-1$

        // A master already stored in the options wins; otherwise the utility's master component is
        // looked up and, if found, written back so configureDialogForCurrentFormInput sees it.
        MasterComponentInfo masterInfo = fOptions.getMasterInfo();
        if (masterInfo == null)
        {
            masterInfo = FormCodeGenerationUtility.getMasterComponent();
        }

        if (masterInfo != null)
        {
            fOptions.setMasterInfo(masterInfo);

            label = label.concat(masterInfo.getComponentInstance().getName()
                    .getName());
        }
        else
        {
            label = label.concat("None"); //$NON-NLS-1$
        }

        master.setText(label);

        // Empty 10-pixel-high spacer; the same GridData is reused for the second spacer below.
        Composite dummy = new Composite(container, SWT.NONE);
        GridData dummyData = new GridData();
        dummyData.heightHint = 10;
        dummy.setLayoutData(dummyData);

        fDetailsFormEditable = new Button(container, SWT.CHECK);
        fDetailsFormEditable
                .setText(Messages.getString("FormSourceOptionsPage.MakeFormEditable")); //$NON-NLS-1$
        fDetailsFormEditable.setSelection(fOptions.getIsDetailsFormEditable());
        fDetailsFormEditable.setData("name", "DetailsFormEditable"); //$NON-NLS-1$ //$NON-NLS-2$
        fDetailsFormEditable.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                fOptions.setIsDetailsFormEditable(fDetailsFormEditable
                        .getSelection());
                super.widgetSelected(e);
            }
        });

        // changes that we might need to make or not
        dummy = new Composite(container, SWT.NONE);
        dummy.setLayoutData(dummyData);

        Group changeServiceCallGroup = new Group(container, SWT.SHADOW_ETCHED_IN);
        changeServiceCallGroup
                .setText(Messages
                        .getString("FormSourceOptionsPage.OptionalServiceCallGroup")); //$NON-NLS-1$
        changeServiceCallGroup
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        changeServiceCallGroup.setLayout(new GridLayout(1, false));

        fMakeNewCall = new Button(changeServiceCallGroup, SWT.CHECK);
        fMakeNewCall
                .setText(Messages
                        .getString("FormSourceOptionsPage.MakeNewServiceCall")); //$NON-NLS-1$
        // The checkbox starts from the options' change-event flag, so reopening the page keeps an
        // earlier choice.
        fMakeNewCall.setSelection(fOptions.generateChangeEvent());
        // These two settings are made before createNewServiceCallPanel at the end of this method,
        // so the panel is built without input/result controls and without existing results.
        fNewServiceCallPanelForDetails.setInputResultControlsRequired(false);
        fNewServiceCallPanelForDetails.setShowExistingResults(false);
        fMakeNewCall.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Stores the flag, enables or disables the embedded panel to match, then rechecks
                // completion, because a new call may add requirements.
                fOptions.setGenerateChangeEvent(fMakeNewCall.getSelection());
                fNewServiceCallPanelForDetails.configureControls(fMakeNewCall.getSelection());

                configureFinishButtonForCurrentFormInput();
                super.widgetSelected(e);
            }
        });

        Composite controls = fNewServiceCallPanelForDetails.createNewServiceCallPanel(changeServiceCallGroup);

        controls.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The embedded panel's initial enablement follows the checkbox's initial state.
        fNewServiceCallPanelForDetails.configureControls(fMakeNewCall.getSelection());
        fNewServiceCallPanelForDetails.configureFinishButton();

        return container;
    }

    private Composite createDataTypeSelectionSection(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));

        Label dataType = new Label(container, SWT.NONE);
        dataType.setText(Messages.getString("FormSourceOptionsPage.DataType")); //$NON-NLS-1$

        fDataTypesCombo = new Combo(container, SWT.READ_ONLY);

        GridData comboData = new GridData();
        comboData.horizontalAlignment = SWT.FILL;
        comboData.grabExcessHorizontalSpace = true;
        fDataTypesCombo.setLayoutData(comboData);
        fDataTypesCombo.setData("name", "DataType"); //$NON-NLS-1$ //$NON-NLS-2$

        ServicesManager manager = ServicesManager.getInstance();
        // Types come from the active project; their map keys are the names shown in the combo.
        Map<String, IComplexType> entities = manager.getAllTypes(manager.getActiveProject());
        Set<String> names = entities.keySet();

        Object[] sortedNames = names.toArray();
        // The keys are Strings, so the sort is alphabetical in natural String order.
        Arrays.sort(sortedNames);

        for (Object name : sortedNames)
        {
            fDataTypesCombo.add((String) name);
            // Each name is stored as a data key so a type can later be found from the combo text
            // alone.
            fDataTypesCombo.setData((String) name, entities.get(name));
        }

        if (fSelectedEntity != null)
        {
            // If the preselected type's name is not in the list, indexOf gives -1, and SWT ignores
            // out-of-range indices, so nothing is selected.
            int index = fDataTypesCombo.indexOf(fSelectedEntity.getName());
            fDataTypesCombo.select(index);
        }
        else
        {
            // With no preselection, the first name in sorted order is chosen and stored in the
            // options. For an empty list, configureFinishButtonForCurrentFormInput leaves the page
            // incomplete.
            fDataTypesCombo.select(0);
            fSelectedEntity = (IComplexType) fDataTypesCombo
                    .getData(fDataTypesCombo.getText());
            fOptions.setEntity(fSelectedEntity);
        }

        fDataTypesCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Finds the type by the chosen text and stores it at once, so the options follow
                // every change.
                Object data = ((Combo) e.getSource()).getData(fDataTypesCombo
                        .getText());
                fSelectedEntity = (IComplexType) data;
                fOptions.setEntity(fSelectedEntity);
            }
        });

        // layout spacer
        Composite dummy = new Composite(container, SWT.NONE);
        GridData dummyData = new GridData();
        dummyData.heightHint = 10;
        dummy.setLayoutData(dummyData);

        fDataTypeFormEditable = new Button(container, SWT.CHECK);
        fDataTypeFormEditable
                .setText(Messages.getString("FormSourceOptionsPage.MakeFormEditable")); //$NON-NLS-1$
        fDataTypeFormEditable
                .setSelection(fOptions.getIsDataTypeFormEditable());
        fDataTypeFormEditable.setData("name", "DataTypeFormEditable"); //$NON-NLS-1$ //$NON-NLS-2$
        fDataTypeFormEditable.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                fOptions.setIsDataTypeFormEditable(fDataTypeFormEditable
                        .getSelection());
                super.widgetSelected(e);
            }
        });

        return container;
    }

    /**
     * Raises the panel for the current label, sets the page message, and for the master-control
     * source enables or clears its controls; it always ends by relaying out the stack and
     * rechecking completion.
     */
    private void configureDialogForCurrentFormInput()
    {
        if (inputType.equals(dataTypeOption))
        {
            fFormInputLayout.topControl = fDataTypeParent;
            setMessage(Messages
                    .getString("FormSourceOptionsPage.SelectSourceMessage")); //$NON-NLS-1$
        }
        else if (inputType.equals(masterControlOption))
        {
            fFormInputLayout.topControl = fMasterControlParent;

            boolean enableControls = true;

            // Master controls are enabled only when a master exists and has a data provider
            // operation; each other case shows an error message.
            if (fOptions.getMasterInfo() != null)
            {
                IFlexServiceOperation associatedOperation = fOptions
                        .getMasterInfo().getDataProviderOperation();
                if (associatedOperation == null)
                {
                    setMessage(
                            Messages.getString("FormSourceOptionsPage.NoServiceOperation"), IMessageProvider.ERROR); //$NON-NLS-1$
                    enableControls = false;
                }
                else
                {
                    fDetailsFormEditable.setEnabled(true);
                    // Restores the stored editable flag, undoing a forced false from an earlier
                    // disabled state.
                    fDetailsFormEditable.setSelection(fOptions.getIsDetailsFormEditable());
                    fMakeNewCall.setEnabled(true);
                    setMessage(Messages
                            .getString("FormSourceOptionsPage.SelectSourceMessage")); //$NON-NLS-1$

                    boolean changeOperationRequired = fMakeNewCall.getSelection();
                    // The embedded panel is enabled only if the user has asked for a new call.
                    fNewServiceCallPanelForDetails.configureControls(changeOperationRequired);
                }
            }
            else
            {
                enableControls = false;
                setMessage(
                        Messages.getString("FormSourceOptionsPage.NoMasterControlSelected"), IMessageProvider.ERROR); //$NON-NLS-1$
            }

            // Setting a selection in code sends no selection event, so these resets do not reach
            // fOptions through the listeners.
            if (!enableControls)
            {
                fDetailsFormEditable.setEnabled(false);
                fDetailsFormEditable.setSelection(false);

                fMakeNewCall.setEnabled(false);
                fMakeNewCall.setSelection(false);

                fNewServiceCallPanelForDetails.configureControls(false);
            }
        }
        else if (inputType.equals(serviceCallOption))
        {
            fFormInputLayout.topControl = fNewServiceCallParent;
            fNewServiceCallPanel.configureControls(true);
        }

        // A StackLayout shows a new topControl only after layout() runs on its parent.
        fFormInputLayersParent.layout();
        configureFinishButtonForCurrentFormInput();
    }

    /**
     * Decides whether Next/Finish is allowed. Data type: at least one type must be listed. Master
     * control: a master with a data provider operation is required. The service-call case is left
     * entirely to the main panel.
     */
    private void configureFinishButtonForCurrentFormInput()
    {
        if (inputType.equals(dataTypeOption))
        {
            setPageComplete(fDataTypesCombo.getItemCount() > 0);
        }
        else if (inputType.equals(masterControlOption))
        {
            boolean enable = false;

            if (fOptions.getMasterInfo() != null)
            {
                IFlexServiceOperation associatedOperation = fOptions
                        .getMasterInfo().getDataProviderOperation();
                if (associatedOperation != null)
                {
                    enable = true;
                }
            }

            setPageComplete(enable);

            if (enable)
            {
                // The details panel's own check runs after setPageComplete(true), so its result is
                // applied last.
                if (fMakeNewCall.getSelection())
                {
                    // also make sure other selections required are fine
                    fNewServiceCallPanelForDetails.configureFinishButton();
                }
            }
        }
        else
        {
            fNewServiceCallPanel.configureFinishButton();
        }

    }

    /**
     * Always returns true; which values reach the options depends only on inputType at the moment
     * of the call.
     */
    @Override
    public boolean gatherUserSelection()
    {
        if (inputType.equals(dataTypeOption))
        {
            // The combo listener already stored this type; setting it again covers the case where
            // the combo was never changed.
            fOptions.setEntity(fSelectedEntity);
        }
        else if (inputType.equals(serviceCallOption))
        {
            // The panel writes its widget state into serviceCallOptions first; the copies below
            // depend on that.
            fNewServiceCallPanel.gatherUserSelection();

            // The input type is taken from the panel's model, not from the combo label, so it can
            // differ from what setOptionsInputType wrote.
            fOptions.setInputType(serviceCallOptions.getInputType());
            fOptions.setSelectedCallResult(serviceCallOptions.getCallResult());
            fOptions.setCallResultOperation(serviceCallOptions
                    .getCallResultOperation());
            fOptions.setIsCallResultFormEditable(serviceCallOptions
                    .getCallResultFormEditable());
            fOptions.setFlexService(serviceCallOptions.getService());
            fOptions.setServiceOperation(serviceCallOptions
                    .getServiceOperation());
            fOptions.setGenerateOperationInputForm(serviceCallOptions
                    .getGenerateOperationInputForm());
            fOptions.setGenerateOperationOutputForm(serviceCallOptions
                    .getGenerateOperationOutputForm());
            fOptions.setIsOperationOutputFormEditable(serviceCallOptions
                    .getOperationOutputFormEditable());
        }
        else if (inputType.equals(masterControlOption))
        {
            // Reads the flag the fMakeNewCall listener stored, not the checkbox itself.
            if (fOptions.generateChangeEvent())
            {
                // new service call
                // set the operation options on the options object
                fNewServiceCallPanelForDetails.gatherUserSelection();

                fOptions.setFlexService(detailOptions.getService());
                fOptions.setServiceOperation(detailOptions
                        .getServiceOperation());
                fOptions.setGenerateOperationInputForm(detailOptions
                        .getGenerateOperationInputForm());
                fOptions.setGenerateOperationOutputForm(detailOptions
                        .getGenerateOperationOutputForm());
                fOptions.setIsOperationOutputFormEditable(detailOptions
                        .getOperationOutputFormEditable());
            }
            else
            {
                // use the master control's data provider operation
                IFlexServiceOperation operation = fOptions.getMasterInfo()
                        .getDataProviderOperation();
                fOptions.setServiceOperation(operation);
            }
        }

        return true;
    }

    /**
     * Turns the current label into the enum stored in the options. It is called only from the
     * combo listener, so the constructor's initial value is not written back.
     */
    private void setOptionsInputType()
    {
        if (inputType.equals(dataTypeOption))
        {
            fOptions.setInputType(FormInputType.DATA_TYPE);
        }
        else if (inputType.equals(serviceCallOption))
        {
            fOptions.setInputType(FormInputType.SERVICE_OPERATION);
        }
        else if (inputType.equals(masterControlOption))
        {
            fOptions.setInputType(FormInputType.MASTER_CONTROL);
        }
        else
        {
            // Reached only if inputType holds text other than the three labels; it fails only when
            // assertions are enabled.
            assert (false);
        }
    }

    @Override
    public void performHelp()
    {
        // Opens the help topic for this page by context id before the default help handling runs.
        PlatformUI
                .getWorkbench()
                .getHelpSystem()
                .displayHelp(
                        "com.adobe.flexbuilder.help.FormGenerationSourcePage"); //$NON-NLS-1$
        super.performHelp();
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
    }

}

/*
 * Builds an SWT panel for a wizard page where the user either picks a service and one of its
 * operations (a new call) or an existing call responder, plus options for the input and result
 * forms to generate. setShowExistingResults and setInputResultControlsRequired must be called
 * before createNewServiceCallPanel, because that method reads both flags to decide which widgets
 * to create, and every later method assumes those widgets exist. Selection listeners write choices
 * into the shared ServiceCallOptions and recompute the page's completion state and message.
 * gatherUserSelection copies the final choice into the options. The public fSelectedService and
 * fSelectedOperation fields, if set before creation, preselect the combos.
 */
package com.adobe.flexbuilder.dcrad.formgeneration.ui;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.FormCodeGenerator;
import com.adobe.flexbuilder.dcrad.codegen.IFormGenerationUIOptions;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.ui.dialogs.ConfigureOperationParameterTypes;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.TestuiWizard;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NewServiceCallPanel
{
    /**
     * When false, the create-forms checkboxes and the configure-input button are never built and
     * only a standalone configure-return-type button appears; many methods branch on this flag, so
     * it must not change after the panel is created.
     */
    private boolean generateInputResultControls = true;
    
	private WizardPage fPage;
	private ServiceCallOptions fOptions;
	private boolean fShowExistingResults = true; // set this to false for panel to not show ui for selecting existing call result
	
	private Label fServiceLabel;
	private Combo fServiceCombo;
	/**
	 * If set before createNewServiceCallPanel, the combo preselects the entry with this service's
	 * name; otherwise it becomes the first service in sorted order.
	 */
	public IFlexService fSelectedService;
	
	private Label fOperationLabel;
	private Combo fOperationCombo;
	/**
	 * Null whenever the operation combo's text maps to no operation, for example when the service
	 * has no listable operations.
	 */
	public IFlexServiceOperation fSelectedOperation = null;
	
	private Label fCreateForms;
	private Button fInputParamsFormOption;
	private Button fReturnValueFormOption;
    private Button fReturnFormEditable;
    private Button fConfigureInputTypeButton;
    private Button fConfigureReturnTypeButton;

    protected Button fNewOperationButton; // radio
    protected Button fExistingOperationButton; // radio
    
    private Label fCallResultLabel;
    private Combo fCallRespondersCombo;
    private Button fExistingCallResultFormEditable;
    /**
     * One listener instance shared by both radios, both configure buttons and the result-editable
     * checkbox; it tells them apart by comparing event.widget.
     */
    private CustomSelectionAdapter fSelectionAdapter;
	
	/**
	 * Only stores the page and options; no widgets exist until createNewServiceCallPanel runs.
	 */
	public NewServiceCallPanel( WizardPage page, ServiceCallOptions doptions )
	{
		fOptions = doptions;
		fPage = page;
		fSelectionAdapter = new CustomSelectionAdapter();
	}	
	
	/**
	 * Takes effect only if called before createNewServiceCallPanel, which reads the flag to decide
	 * whether the radios and responder controls are built.
	 */
	public void setShowExistingResults( boolean showExisting )
	{
		fShowExistingResults = showExisting;
	}
	
	/**
	 * Adds three rows to the 3-column grid: the radio spanning all columns, the indented label
	 * plus a 2-column responder combo, and a spacer plus the 2-column editable checkbox.
	 */
	private Composite createExistingCallResultControls( Composite c )
	{
		fExistingOperationButton = new Button( c, SWT.RADIO );
		fExistingOperationButton.setText( Messages.getString( "NewServiceCallPanel.existingCallResult" ) );//$NON-NLS-1$
		fExistingOperationButton.addSelectionListener( fSelectionAdapter );
		
		GridData gd = new GridData( SWT.FILL, SWT.NONE, true, false );
		gd.horizontalSpan = 3;
		fExistingOperationButton.setLayoutData( gd );		
		
		
		gd = new GridData( SWT.FILL, SWT.NONE, true, false );
		gd.horizontalIndent = 16;
		gd.verticalAlignment = SWT.CENTER;
		fCallResultLabel = new Label( c, SWT.NULL );
		fCallResultLabel.setText( Messages.getString( "NewServiceCallPanel.callResult" ) );//$NON-NLS-1$
		fCallResultLabel.setLayoutData( gd );

		gd = new GridData( SWT.FILL, SWT.NONE, true, false );
		gd.horizontalSpan = 2;
		fCallRespondersCombo = new Combo( c, SWT.READ_ONLY );
		fCallRespondersCombo.setLayoutData( gd );
		fillRespondersList();
		// With an empty responder list SWT ignores index 0, so nothing is selected and the combo
		// text stays empty.
		fCallRespondersCombo.select( 0 );
		
		fCallRespondersCombo.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) 
			{
				configureFinishButtonForSelectedResult();
			}			
		} );
		
		// add dummy composite - just to add space
		Composite cc = new Composite( c, SWT.NONE );
		gd = new GridData();
		gd.heightHint = 10;
		cc.setLayoutData( gd );
		
		fExistingCallResultFormEditable = new Button( c, SWT.CHECK );
		fExistingCallResultFormEditable.setText( Messages.getString( "FormSourceOptionsPage.MakeFormEditable" ) );//$NON-NLS-1$
		// The checkbox starts from the stored preference, and its listener writes each change
		// straight back to the options.
		fExistingCallResultFormEditable.setSelection( fOptions.getIsCallResultFormEditable() );
		fExistingCallResultFormEditable.setData( "name", "ExistingCallResultFormEditable" );//$NON-NLS-1$ //$NON-NLS-2$
		gd = new GridData( SWT.FILL, SWT.NONE, true, false );
		gd.horizontalSpan = 2;
		
		fExistingCallResultFormEditable.setLayoutData( gd );
		fExistingCallResultFormEditable.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e )
			{
				fOptions.setCallResultFormEditable( fExistingCallResultFormEditable.getSelection() );
				super.widgetSelected( e );
			}
		} );
		
		return c;
	}
	
	/**
	 * Sorts responder names with the locale Collator, then lists only those that resolve to an
	 * operation. Each operation is stored as widget data keyed by the responder name, so
	 * gatherUserSelection can turn the chosen text back into an operation.
	 */
	protected void fillRespondersList()
	{
		fCallRespondersCombo.removeAll();
		List<String> respondersList = DCRADUtility.getResponders();
		Collections.sort( respondersList, Collator.getInstance() );
		// On an empty list the combo is left cleared.
		if( respondersList.size() <= 0 )
			return;
		
		for( String r : respondersList )
		{
			IFlexServiceOperation op = DCRADUtility.getOperationForResponder( r );
			if( op != null )
			{
				// found call responder.. 			
				fCallRespondersCombo.add( r );
				fCallRespondersCombo.setData( r, op );
			}
		}
	}
	
	/**
	 * Like setShowExistingResults, this must be called before createNewServiceCallPanel, since
	 * that method and most later ones branch on the flag.
	 */
	public void setInputResultControlsRequired( boolean value )
	{
	    this.generateInputResultControls = value;
	}
	
	/**
	 * Widgets are added in grid order: optional new-call radio, service row, operation row, then
	 * either the forms panel or the standalone return-type button, then the existing-result
	 * controls. Last, the radios' initial state is set from the options.
	 */
	public Composite createNewServiceCallPanel( Composite parent )
	{
		Composite container = new Composite( parent, SWT.NONE );
		container.setLayout( new GridLayout( 3, false ) );
		
		// This GridData is shared by the service and operation labels, so the 16-pixel indent
		// added below applies to both and nests them under the new-call radio.
		GridData gd = new GridData( SWT.FILL, SWT.NONE, true, false );
		gd.verticalAlignment = SWT.CENTER;

		if( fShowExistingResults )
		{
			fNewOperationButton = new Button( container, SWT.RADIO );
			fNewOperationButton.setText( Messages.getString( "UIAuthoringWizard.newCall" ) );//$NON-NLS-1$
			GridData gdSpan3 = new GridData( SWT.FILL, SWT.NONE, true, false );
			gdSpan3.horizontalSpan = 3;
			fNewOperationButton.setLayoutData( gdSpan3 );
			
			fNewOperationButton.addSelectionListener( fSelectionAdapter );
			
			gd.horizontalIndent = 16;
		}		
		
		fServiceLabel = new Label( container, SWT.NULL );
		fServiceLabel.setText( Messages.getString( "FormSourceOptionsPage.Service" ) );
		fServiceLabel.setLayoutData( gd );

		fServiceCombo = new Combo( container, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER );
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.horizontalSpan = 2;
        gridData.widthHint = 300;
		fServiceCombo.setLayoutData( gridData );
		
		// Each service is stored as widget data keyed by its name. If two services share a name,
		// both entries appear but both map to the later one.
		Collection<IFlexService> servicesCollection = ServicesManager.getInstance().getServices( ServicesManager.getInstance().getActiveProject() );
		for( IFlexService service : servicesCollection )
		{
			fServiceCombo.add( service.getName() );
			fServiceCombo.setData( service.getName(), service );
		}		
		
		// services sorting
		String[] services = fServiceCombo.getItems();
		Arrays.sort( services, Collator.getInstance() );
		fServiceCombo.setItems( services );
				
		if( fSelectedService != null )
		{
			// If the preset service's name is not in the list, indexOf returns -1, which select
			// ignores.
			fServiceCombo.select( fServiceCombo.indexOf( fSelectedService.getName() ) );
		}
		else
		{
			fServiceCombo.select( 0 );
			fSelectedService = (IFlexService)fServiceCombo.getData( fServiceCombo.getText() );
		}

		// Only a real change of service refills the operation list, recomputes the selected
		// operation and resets the form controls and the page state.
		fServiceCombo.addSelectionListener( new SelectionAdapter() {
			
			public void widgetSelected( SelectionEvent e )
			{
				IFlexService tempService = (IFlexService)fServiceCombo.getData( fServiceCombo.getText() );
				if( tempService != fSelectedService )
				{				
					fSelectedService = tempService;
					fillOperationsList();
					// fillOperationsList already selected index 0, so the combo text is the operation
					// now shown; with no listable operations the text is empty and the lookup
					// yields null.
					fSelectedOperation = (IFlexServiceOperation)fOperationCombo.getData( fOperationCombo.getText() );
					configureControlsForSelectedOperation( true );
					configureFinishButtonForSelectedOperation();	
				}
			}			
		});
		
		fOperationLabel = new Label( container, SWT.NULL );
		fOperationLabel.setText( Messages.getString( "FormSourceOptionsPage.Operation" ) );
		fOperationLabel.setLayoutData( gd );

		fOperationCombo = new Combo( container, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER );
		fOperationCombo.setLayoutData( gridData );
		container.layout();
		
		// fill and sort operations
		fillOperationsList();

		fOperationCombo.addSelectionListener( new SelectionAdapter() {
			
			public void widgetSelected( SelectionEvent e )
			{
				IFlexServiceOperation op = (IFlexServiceOperation)fOperationCombo.getData( fOperationCombo.getText() );
				fSelectedOperation = op;
				configureControlsForSelectedOperation( true );
				configureFinishButtonForSelectedOperation();
			}
		});
		
		if( fSelectedOperation != null )
		{
			// Operations are matched by display name, the same string used as the combo's data
			// key.
			fOperationCombo.select( fOperationCombo.indexOf( getOperationDisplayName( fSelectedOperation ) ) );
		}
		else
		{
			fOperationCombo.select( 0 );
			fSelectedOperation = (IFlexServiceOperation)fOperationCombo.getData( fOperationCombo.getText() );
		}
		
		// ui for configuring return type even if "create forms" checkbox is unchecked
		createConfigureReturnTypePanel( container );
		
		// When this is true, createConfigureReturnTypePanel above has already returned without
		// adding anything, so exactly one of the two builds a configure-return-type button.
		if ( generateInputResultControls )
		{
		    createInputAndResultFormsPanel( container );
		}
		
		if( fShowExistingResults )
			createExistingCallResultControls( container );		

		
		if( fShowExistingResults )
		{
			// Exactly one of the two groups ends up enabled; any input type other than an existing
			// call result selects the new-call radio.
			if( fOptions.getInputType() == IFormGenerationUIOptions.FormInputType.EXISTING_CALL_RESULT )
			{
				fExistingOperationButton.setSelection( true );
				setNewServiceCallEnabled( false );
				setExistingCallResultEnabled( true );
			}
			else
			{
				fExistingOperationButton.setSelection( false );
				fNewOperationButton.setSelection( true );
				setNewServiceCallEnabled( true );
				setExistingCallResultEnabled( false );
			}
		}
		
		return container;
	}
	
	/**
	 * creates ui for configuring return type of the selected
	 * operation even if "create forms" checkbox is unchecked
	 */
	private void createConfigureReturnTypePanel( Composite container )
    {
        // if input and result ui controls are required, such ui controls
	    // would already provide this option there
	    if ( generateInputResultControls )
	        return;
	    
	    // The spacer fills the first grid column so the button occupies columns two and three.
	    Composite dummy = new Composite( container, SWT.NONE );
	    GridData dummyData2 = new GridData();
	    dummyData2.heightHint = 10;
	    dummy.setLayoutData( dummyData2 );
	    
        this.fConfigureReturnTypeButton = new Button( container, SWT.NONE );
        fConfigureReturnTypeButton.setText( Messages.getString( "UIAuthoringWizard.configureReturnType" ) );
        fConfigureReturnTypeButton.setData( "name", "ConfigureReturnTypeButton" ); //$NON-NLS-1$ //$NON-NLS-2$
        
        GridData btnLayout = new GridData( SWT.NONE, SWT.NONE, false, false );
        btnLayout.horizontalSpan = 2;
        
        fConfigureReturnTypeButton.setLayoutData( btnLayout );            
        fConfigureReturnTypeButton.addSelectionListener( this.fSelectionAdapter );
    }

    /**
     * Lays out three rows: label, input checkbox, configure-input button; spacer, result checkbox,
     * configure-return button; spacer, editable checkbox spanning two columns. Enabled and checked
     * states are set later by configureControlsForSelectedOperation, reached through
     * setNewServiceCallEnabled or the public configureControls.
     */
    private void createInputAndResultFormsPanel( Composite container )
	{
		fCreateForms = new Label( container, SWT.NULL );
		fCreateForms.setText( Messages.getString( "FormSourceOptionsPage.CreateForms" ) );
		GridData gd = new GridData( SWT.FILL, SWT.NONE, true, false );
		gd.verticalAlignment = SWT.CENTER;		
		if( fShowExistingResults )
			gd.horizontalIndent = 16;
		fCreateForms.setLayoutData( gd );

		fInputParamsFormOption = new Button( container, SWT.CHECK );
		fInputParamsFormOption.setText( Messages.getString( "FormSourceOptionsPage.ParameterInputForm" ) );
		fInputParamsFormOption.setData( "name", "InputParamsFormOption" );
		fInputParamsFormOption.addSelectionListener( new SelectionAdapter() {
			
			public void widgetSelected( SelectionEvent e )
			{
			    boolean generateInputForm = fInputParamsFormOption.getSelection();
				fOptions.setGenerateOperationInputForm( generateInputForm );
				// Parameter types can be configured only while the input form is wanted and the
				// service is not implicit.
				fConfigureInputTypeButton.setEnabled( generateInputForm && !fSelectedService.isImplicitService() );
				configureFinishButtonForInputAndResultFormSelection();
			}
		});
		
        fConfigureInputTypeButton = new Button( container, SWT.NONE );
        fConfigureInputTypeButton.setText( Messages.getString( "NewServiceCallPanel.ConfigureInputTypes" ) );
        fConfigureInputTypeButton.setData( "name", "ConfigureInputTypeButton" );
        fConfigureInputTypeButton.setLayoutData( new GridData( SWT.FILL, SWT.NONE, true, false ) );
        fConfigureInputTypeButton.addSelectionListener( this.fSelectionAdapter );

		// add a dummy composite - to add empty space
		Composite dummy = new Composite( container, SWT.NONE );
		GridData dummyData2 = new GridData();
		dummyData2.heightHint = 10;		
		dummy.setLayoutData( dummyData2 );
		
		fReturnValueFormOption = new Button( container, SWT.CHECK );
		fReturnValueFormOption.setText( Messages.getString( "FormSourceOptionsPage.CallResultForm" ) );
		fReturnValueFormOption.setData( "name", "ReturnValueFormOption" );//$NON-NLS-1$ //$NON-NLS-2$
		fReturnValueFormOption.addSelectionListener( new SelectionAdapter() {
			
			public void widgetSelected( SelectionEvent e )
			{
			    boolean generateReturnForm = fReturnValueFormOption.getSelection();
				// The editable box shows the stored preference only while a result form is wanted.
				// Unchecking the result form clears the box without writing the options, so
				// checking it again restores the earlier preference.
				fReturnFormEditable.setSelection( generateReturnForm && fOptions.getOperationOutputFormEditable() );
				fReturnFormEditable.setEnabled( generateReturnForm );
				fConfigureReturnTypeButton.setEnabled( generateReturnForm && !fSelectedService.isImplicitService() );
				fOptions.setGenerateOperationOutputForm( fReturnValueFormOption.getSelection() );
				configureFinishButtonForInputAndResultFormSelection();
			}
		});
		
        fConfigureReturnTypeButton = new Button( container, SWT.NONE );
        fConfigureReturnTypeButton.setText( Messages.getString( "UIAuthoringWizard.configureReturnType" ) );
        fConfigureReturnTypeButton.setData( "name", "ConfigureReturnTypeButton" );
        fConfigureReturnTypeButton.setLayoutData( new GridData( SWT.FILL, SWT.NONE, true, false ) );
        fConfigureReturnTypeButton.addSelectionListener( this.fSelectionAdapter );

	      
        dummy = new Composite( container, SWT.NONE );
        gd = new GridData( SWT.FILL, SWT.NONE, true, false );
        gd.heightHint = 10;     
        dummy.setLayoutData( gd );    
		
        fReturnFormEditable = new Button( container, SWT.CHECK );
		fReturnFormEditable.setText( Messages.getString( "FormSourceOptionsPage.MakeResultEditable" ) );
		// At this point the result checkbox has not been disabled, so the editable box starts
		// enabled; configureControlsForSelectedOperation adjusts both later.
		fReturnFormEditable.setEnabled( fReturnValueFormOption.getEnabled() );
		gd = new GridData( SWT.FILL, SWT.NONE, true, false );
		gd.horizontalIndent = 16;
		gd.horizontalSpan = 2;
		fReturnFormEditable.setLayoutData( gd );
		fReturnFormEditable.setData( "name", "ReturnFormEditable" );//$NON-NLS-1$ //$NON-NLS-2$
		fReturnFormEditable.addSelectionListener( this.fSelectionAdapter );

	}
	
	/**
	 * Rebuilds the operation list for the service named in the service combo, keeps only
	 * operations that have input types or a return type, and keys each by its display name. It
	 * sorts the list and always selects index 0, which is a no-op when the list is empty.
	 */
	private void fillOperationsList()
	{
		fOperationCombo.removeAll();
		IFlexService tempService = (IFlexService)fServiceCombo.getData( fServiceCombo.getText() );
		List<IFlexServiceOperation> operations = tempService.getOperations();
		for( IFlexServiceOperation op : operations )
		{
			// avoid operations with no parameters and void return type.. 
			// i.e. if (any) parameters are present or return type is not void.. 
			if( op.getInputTypes() != null || op.getReturnType() != null )
			{
				String exp = getOperationDisplayName( op );
				fOperationCombo.add( exp );
				fOperationCombo.setData( exp, op );
			}
		}
		
		// operations sorting
		String[] ops = fOperationCombo.getItems();
		Arrays.sort( ops, Collator.getInstance() );
		fOperationCombo.setItems( ops );
		fOperationCombo.select( 0 );
	}
	/**
	 * This string is the combo item text, the data key and the lookup used for preselection, so it
	 * must be recomputed after an operation's types change, as the CustomSelectionAdapter does.
	 */
	private String getOperationDisplayName( IFlexServiceOperation op )
	{
		return DCRADServiceUtility.getOperationExpressionForView( op );
	}
	
	/**
	 * Reads the operation from the combo text rather than fSelectedOperation; if none maps, it
	 * returns without touching any control. Example with enabled true, valid inputs and an
	 * unsupported return type: the input checkbox is enabled and checked per the options, while
	 * the result checkbox, the editable box and the configure-return button end up disabled and
	 * unchecked.
	 */
	private void configureControlsForSelectedOperation( boolean enabled )
	{
		IFlexServiceOperation op = (IFlexServiceOperation)fOperationCombo.getData( fOperationCombo.getText() );
		boolean enableInputControls = enabled;
		boolean enableReturnControls = enabled;
		if( op == null )
			return;
		
        IFlexService service = op.getService();
        // Implicit services never get an enabled configure button, whatever the form selections.
        boolean enableControlsForService = !service.isImplicitService();
		
		if( generateInputResultControls )
		// if "create forms" related ui is required, enable/disable checkboxes
	    // based on if operation input/return is supported
	    {
	        if( enabled )
	        {
	    		enableInputControls &= FormCodeGenerator.validateOperationInputParams( op );
	    		enableReturnControls &= FormCodeGenerator.validateOperationReturnType( op, true );
	        }

    		this.fInputParamsFormOption.setEnabled( enableInputControls );
    		this.fReturnValueFormOption.setEnabled( enableReturnControls );
    		
    		// whenever a new selection is made, be it valid or invalid, we need to reset the selection 
    		// on the form options. So, in case of invalid selection, set the selection to false. 
    		this.fInputParamsFormOption.setSelection( enableInputControls && fOptions.getGenerateOperationInputForm() );
    		// The return type is checked twice with different second arguments: passing the true
    		// variant enables the result checkbox, but the box is pre-checked only if the false
    		// variant also passes and the options ask for a result form.
    		boolean selectOutputForm = enableReturnControls &&  FormCodeGenerator.validateOperationReturnType( op, false ) && fOptions.getGenerateOperationOutputForm();
            this.fReturnValueFormOption.setSelection( selectOutputForm );
            this.fReturnFormEditable.setSelection( selectOutputForm && fOptions.getOperationOutputFormEditable() );
            this.fReturnFormEditable.setEnabled( selectOutputForm && fOptions.getGenerateOperationOutputForm() );
            
            this.fConfigureInputTypeButton.setEnabled( fInputParamsFormOption.getSelection() && enableControlsForService );
            this.fConfigureReturnTypeButton.setEnabled( fReturnValueFormOption.getSelection() && enableControlsForService );
        } 
		// config return type button should always be enabled in this scenario
		else
        {
		    fConfigureReturnTypeButton.setEnabled( enabled && enableControlsForService );
        }
	}
	
	/**
	 * The page is finishable when there are no form controls, or when only the input form is
	 * wanted, or when the result checkbox is enabled and either it is checked with a valid return
	 * type or it is unchecked and the input form is checked. For example, with both forms checked
	 * but an invalid return type, every clause fails and the page shows the return-type error.
	 */
	private void configureFinishButtonForInputAndResultFormSelection()
	{
	    boolean validReturnType = FormCodeGenerator.validateOperationReturnType( fSelectedOperation, false );
	    
		boolean finishable = !generateInputResultControls ||
		        (fInputParamsFormOption.getEnabled() && fInputParamsFormOption.getSelection() && !fReturnValueFormOption.getSelection() ) || 
				(fReturnValueFormOption.getEnabled() && (fReturnValueFormOption.getSelection() ? validReturnType :
				    fInputParamsFormOption.getSelection()) );
		
		fPage.setPageComplete( finishable );	
		if( finishable )
		{
		    fPage.setMessage( Messages.getString( "FormSourceOptionsPage.SelectSourceMessage" ) );
		}
		else if( !validReturnType && fReturnValueFormOption.getSelection() )
		{
		    fPage.setMessage( Messages.getString( "NewServiceCallPanel.ReturnTypeError" ), WizardPage.ERROR );//$NON-NLS-1$
		}
		else
		{
			fPage.setMessage( Messages.getString( "FormSourceOptionsPage.SelectSourceMessage" ) );//$NON-NLS-1$
		}		
	}
	
	private void configureFinishButtonForSelectedOperation()
	{
	    // changing operation should lead to finish (next) button being disabled
	    // only when,
	    // new parameter/result for the selected operation are invalid and we need to 
	    // generate forms from it. Otherwise, its not a problem.
		if( fSelectedOperation == null || ( generateInputResultControls && !fInputParamsFormOption.getEnabled() && !fReturnValueFormOption.getEnabled() ) )
		{
			fPage.setPageComplete( false );
			fPage.setMessage( Messages.getString( "FormSourceOptionsPage.InvalidOperationDataTypes" ), WizardPage.INFORMATION );
			return;
		}
		
		// try updating wizard state against new params/result selection
		if( generateInputResultControls )
		{
		    configureFinishButtonForInputAndResultFormSelection();
		}
		else
		{
		    // Without form controls, completion depends only on the return type; the page message
		    // is left unchanged here.
		    boolean validReturnType = FormCodeGenerator.validateOperationReturnType( fSelectedOperation, false );
		    fPage.setPageComplete( validReturnType );
		}		
	}
	
	/**
	 * The page is complete only when a responder is listed and its text validates; on failure the
	 * current message is left unchanged.
	 */
	private void configureFinishButtonForSelectedResult()
	{
		if( fCallRespondersCombo.getItemCount() <= 0 
			    || !FormCodeGenerator.validateExistingResult( fCallRespondersCombo.getText() ) )
		{
			fPage.setPageComplete( false );
			return;
		}
		fPage.setPageComplete( true );
		fPage.setMessage( Messages.getString( "FormSourceOptionsPage.SelectSourceMessage" ) );//$NON-NLS-1$
	}	
	
	/**
	 * Writes the chosen source into the options: a responder name and its operation, or the
	 * service and operation. Form flags are written only when the form controls exist.
	 */
	public void gatherUserSelection()
	{		
		if( fShowExistingResults ) // if panel to be used in new panes that support selecting existing call result
		{
			if( fExistingOperationButton.getSelection() )
			{
				fOptions.setInputType( IFormGenerationUIOptions.FormInputType.EXISTING_CALL_RESULT );
				String resonderName = fCallRespondersCombo.getText();
				fOptions.setSelectedCallResult( resonderName );
				fOptions.setCallResultOperation( (IFlexServiceOperation)fCallRespondersCombo.getData( resonderName ) );
			}
			else
			{
				fOptions.setInputType( IFormGenerationUIOptions.FormInputType.SERVICE_OPERATION );
				fOptions.setServiceOperation( fSelectedOperation );
				fOptions.setFlexService( fSelectedService );
			}
		}
		else
		{
			fOptions.setInputType( IFormGenerationUIOptions.FormInputType.SERVICE_OPERATION );
			fOptions.setServiceOperation( fSelectedOperation );
			fOptions.setFlexService( fSelectedService );
		}
		
		if( generateInputResultControls )
		{
	        // A disabled checkbox counts as unchecked even if it still shows a check mark.
	        boolean generateInputParamForm = fInputParamsFormOption.getEnabled() ? fInputParamsFormOption.getSelection() : false;
	        boolean generateReturnValueForm = fReturnValueFormOption.getEnabled() ? fReturnValueFormOption.getSelection() : false;       
	        fOptions.setGenerateOperationInputForm( generateInputParamForm );
	        fOptions.setGenerateOperationOutputForm( generateReturnValueForm );
		}
	}
	
	/**
	 * Disabling also unchecks the editable box without writing to the options, so re-enabling
	 * restores the stored preference.
	 */
	private void setExistingCallResultEnabled( boolean enabled )
	{
		if( !fShowExistingResults )
			return;
		fCallResultLabel.setEnabled( enabled );
		fCallRespondersCombo.setEnabled( enabled );
		fExistingCallResultFormEditable.setEnabled( enabled );
		fExistingCallResultFormEditable.setSelection( enabled && fOptions.getIsCallResultFormEditable() );
	}
	
	/**
	 * Toggles the whole new-call group. With form controls, it also re-derives each checkbox's
	 * state from the selected operation; without them, only the return-type button is updated.
	 */
	private void setNewServiceCallEnabled( boolean enabled )
	{
		fServiceLabel.setEnabled( enabled );
		fServiceCombo.setEnabled( enabled );
		fOperationLabel.setEnabled( enabled );
		fOperationCombo.setEnabled( enabled );
		if( generateInputResultControls )
		{
	        fCreateForms.setEnabled( enabled );
        
	        configureControlsForSelectedOperation( enabled );
		}
        else
        {
            // for views where input and result ui controls are not presented (and rather 
            // output ui is presented), we need to ensure that we would be able to update
            // return type even if operation is void. So we have need to enable the 
            // return type button even when operation parameters are not available
            IFlexServiceOperation op = (IFlexServiceOperation)fOperationCombo.getData( fOperationCombo.getText() );
            IFlexService service = op.getService();
            fConfigureReturnTypeButton.setEnabled( enabled && !service.isImplicitService() );
        }
	}	
	
	/**
	 * The two radios both fire when the choice moves between them; acting only on the button that
	 * became selected keeps the second event from undoing the first.
	 */
	class CustomSelectionAdapter extends SelectionAdapter
	{
        public void widgetSelected( SelectionEvent event )
        {           
            Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
            if( event.widget == fExistingOperationButton )
            {
                boolean selection = fExistingOperationButton.getSelection();
                if( selection )
                {
                    setExistingCallResultEnabled( selection );
                    setNewServiceCallEnabled( !selection );
                }
                // Either radio event then re-applies the new-call controls and recomputes
                // completion for whichever mode is now selected.
                configureControls( true );
                configureFinishButton();
            }
            else if( event.widget == fNewOperationButton )
            {
                boolean selection = fNewOperationButton.getSelection();
                if( selection )
                {
                    setExistingCallResultEnabled( !selection );
                    setNewServiceCallEnabled( selection );
                }       
                configureControls( true );
                configureFinishButton();      
            }            
            else if( event.widget == fReturnFormEditable )
            {
                fOptions.setOperationOutputFormEditable( fReturnFormEditable.getSelection() );
            }

            else if( event.widget == fConfigureInputTypeButton )
            {
                // On OK the edited operation's service is persisted. The operation's display name
                // may have changed, so the combo item at the current index is renamed and the new
                // name is mapped to the same operation.
                ConfigureOperationParameterTypes dlg = new ConfigureOperationParameterTypes( displayShell, fSelectedOperation );
                if( dlg.open() == Window.OK )
                {
                    // update the service..
                    try 
                    {
                        ServicesManager.getInstance().updateService( fSelectedOperation.getService() );                        
                        
                        // The index must be found from the old text before setItem replaces it.
                        int i = fOperationCombo.indexOf( fOperationCombo.getText() );
                        String newName = getOperationDisplayName( fSelectedOperation );
                        fOperationCombo.setItem( i, newName );
                        fOperationCombo.setData( newName, fSelectedOperation );
                        fOperationCombo.redraw();
                    } 
                    catch ( PersistenceException ex )
                    {
                    	// A persistence failure is only logged; the combo keeps its old label.
                    	DCRADPlugin.log( ex.getMessage(), ex );
                    }                    
                }
            }
            else if( event.widget == fConfigureReturnTypeButton )
            {
                if (fSelectedOperation != null)
                {
                    // The wizard is shown for the selected operation, and its static
                    // wasServiceUpdated result decides whether anything needs refreshing.
                    TestuiWizard.show( fSelectedOperation );
                    if( TestuiWizard.wasServiceUpdated() )
                    {
                        try
                        {
                            ServicesManager.getInstance().updateService( fSelectedOperation.getService() );
                            int i = fOperationCombo.indexOf( fOperationCombo.getText() );
                            String newName = getOperationDisplayName( fSelectedOperation );
                            fOperationCombo.setItem( i, newName );
                            fOperationCombo.setData( newName, fSelectedOperation );
                        }
                        catch (Exception e)
                        {
                            DCRADPlugin.log( e.getLocalizedMessage(), e );
                            // Any failure while saving or relabelling is logged and reported in an
                            // error dialog.
                            MessageDialog.openError( displayShell, Messages.getString( "UIAuthoringWizard.testErrorTitle" ), Messages.getString( "UIAuthoringWizard.testErrorMessage" ) );
                        }
                        
                        // Controls and page state are recomputed after the try block, so they
                        // refresh even when saving failed.
                        configureControlsForSelectedOperation( true );
                        configureFinishButtonForSelectedOperation();
                    }
                }
            }
        }        
	}
	
	/**
	 * When the existing-result controls are shown but neither radio is selected, the page state is
	 * left as it is.
	 */
	public void configureFinishButton()
	{
		if( fShowExistingResults )
		{
			if( fExistingOperationButton.getSelection() )
				configureFinishButtonForSelectedResult();
			else if( fNewOperationButton.getSelection() )
				configureFinishButtonForSelectedOperation();
		}
		else
		{
			configureFinishButtonForSelectedOperation();
		}
	}
	
    /**
     * When the existing-result radio is selected, this does nothing, so the disabled new-call
     * group is not turned back on.
     */
    public void configureControls( boolean enabled )
    {
    	if( fShowExistingResults )
    	{
    		if( fNewOperationButton.getSelection() )
                setNewServiceCallEnabled( enabled );
    	}
    	else
    	{
            setNewServiceCallEnabled( enabled );
    	}
    }

}

package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.ui.wizard.AuthenticationManager;
import com.adobe.flexbuilder.dcrad.ui.wizard.AuthenticationPromptDialog;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.text.Collator;
import java.util.Arrays;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

/**
 * First page of the testui wizard. Options for automatically detecting 
 * the return type or for selecting the return type from a list of types
 */
public class TestuiWizardPageOne extends AbstractTestuiWizardPage
{
	private Link _introLinkControl = null;
	private Combo _existingTypesCombo = null;
	private Button _autoDetectOptionCntrl = null;
	private Button _manuallySelectOptionCntrl = null;
	private Button _authenticationCheckbox;

	/**
	 * Constructor
	 * @param pageName --
	 */
    public TestuiWizardPageOne( String pageName )
    {
        super( pageName );

        setTitle( Messages.getString("TestuiWizardPageOne.TestuiWizardTitle") ); //$NON-NLS-1$
		setDescription( Messages.getString("TestuiWizardPageOne.Description") );   //$NON-NLS-1$

        // Starts incomplete. Completion is recomputed by updatePageComplete when a radio option or
        // a combo item is chosen.
        setPageComplete( false );
    }

    /**
     * Creates the complete UI
     * @param parent --
     */
    protected void createPageControls( Composite parent)
    {
        createHelpText( parent );
        
        SWTUtil.createSeperator( parent, 1, 10, 1, 1 );
        
        createAutoDetectOptionControls( parent );
        
        createRemoteAuthenticationControls( parent );
        
        SWTUtil.createSeperator( parent, 1, 10, 1, 1 );

        createManuallySelectOptionControls( parent );          
    }
    
    @Override
    protected Layout getMainControlLayout()
    {
    	// A null layout lets the parent class decide the layout of the main control.
    	return null;
    }
        
    @Override
    public void setVisible( boolean visible )
    {        
    	// Controls must already exist, because handleRadioButtonClick touches the combo and both
    	// radio buttons.
    	super.setVisible( visible );
        
    	if ( visible )
    	{
    		// Make the state of the radio button on this wizard consistent with the model
    		// Since the model could be updated by other wizards before the user comes back to
    		// this page (eg. recreate service wizard)
    		handleRadioButtonClick();
    	}    	
    }
    
    /**
     * Creates the help text at the top of the wizard page
     * @param parent --
     */
    private void createHelpText( Composite parent )
    {    
        _introLinkControl = new Link( parent, SWT.NONE );
        
        _introLinkControl.setText( Messages.getString("TestuiWizardPageOne.HelpText") ); //$NON-NLS-1$
        
        GridData introLinkControlLd = new GridData();
        introLinkControlLd.grabExcessHorizontalSpace = true;
        // The width is a fixed amount wider than the shared maximum, so the help text wraps at a
        // predictable width.
        introLinkControlLd.widthHint = TestuiWizardConstants.MAX_WIDTH + 75;
               
        _introLinkControl.setLayoutData( introLinkControlLd );        
        _introLinkControl.addListener( SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
	            PlatformUI.getWorkbench().getHelpSystem().displayHelp( "com.adobe.flexbuilder.help.TestuiPage1AdvancedFeatures" ); //$NON-NLS-1$
			}
		});
    }

    /**
     * Creates the controls for automatically detecting the return type 
     * of this operation
     * 
     * @param parent --
     */
    private void createAutoDetectOptionControls( Composite parent )
    {
        _autoDetectOptionCntrl = new Button( parent, SWT.RADIO );
        _autoDetectOptionCntrl.setText( Messages.getString("TestuiWizardPageOne.Autodetectlabel") );  //$NON-NLS-1$
        
        _autoDetectOptionCntrl.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( final SelectionEvent e )
            {                
            	// The model is updated first, because handleRadioButtonClick reads the selected
            	// option back from the model to set the widgets.
            	getModel().getState().setSelectedOption( TestuiState.StartPageOptionEnum.AUTO_DETECT_RETURN_TYPE );            
                
                handleRadioButtonClick();
            }
        }); 
    }
      
    /**
     * Creates the controls for manually selecting the return type from 
     * a list of existing return types
     * 
     * @param parent --
     */
    private void createManuallySelectOptionControls( Composite parent )
    {                
        _manuallySelectOptionCntrl = new Button( parent, SWT.RADIO );
        _manuallySelectOptionCntrl.setText( Messages.getString("TestuiWizardPageOne.Option2") ); //$NON-NLS-1$                
       
        _manuallySelectOptionCntrl.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( final SelectionEvent e )
            {
            	getModel().getState().setSelectedOption( TestuiState.StartPageOptionEnum.MANUALLY_SELECT_RETURN_TYPE );            	
                handleRadioButtonClick();
                // Focus moves to the combo so the user can pick a type at once. It is enabled by
                // the call just before.
                _existingTypesCombo.setFocus();
            }
        });
        
        SWTUtil.createSeperator( parent, 5, 3, 1, 1 );
        
        _existingTypesCombo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
        
        // Sorts the model's array in place with a locale-aware Collator. The combo then reads the
        // same array again, so the items only come out sorted if the getter returns the same
        // array.
        Arrays.sort( getModel().getTypesForManualReturnType(), Collator.getInstance() );
        _existingTypesCombo.setItems( getModel().getTypesForManualReturnType() );      
        
        GridData existingTypesComboLd = createIndentedGridData( 0 );       
        existingTypesComboLd.widthHint = 150;
        _existingTypesCombo.setLayoutData( existingTypesComboLd );        
        
        _existingTypesCombo.addSelectionListener( new SelectionAdapter()
        {
        	@Override
            public void widgetSelected(SelectionEvent e)
            {
        		try
                {
					getModel().setReturnTypeManually( _existingTypesCombo.getText() );
                }
                catch ( Exception e1 )
                {
                	// this exception will never be thrown since user can only pick a local dc type from combo
                	// but, since setReturnTypeManually throws an exception, we need to catch it here.
                    DCRADPlugin.log( "InvalidNameException thrown when user selected type '" + _existingTypesCombo.getText() + "' from existing type combo on first page of testui." , e1); //$NON-NLS-1$ //$NON-NLS-2$
                    // Only has an effect when Java assertions are enabled. Otherwise the page
                    // simply logs the error and carries on.
                    assert( false );
                }                        	
        		
        		updatePageComplete();
            }
        });
    }
    
    /**
     * Creates and returns a grid data with hoizontal indent
     * @param style the style to be used in the Grid data object
     * @return grid data with hozizontal indent
     */
    private GridData createIndentedGridData( int style )
    {
        GridData gd = new GridData( style );
        // The indent of 19 pixels lines controls up under the radio button labels.
        gd.horizontalIndent = 19;

        return gd;
    }
    
    /**
     * Handles the event when either one of the options is selected 
     */
    private void handleRadioButtonClick()
    {
    	ITestuiModel model = getModel();
        // The radio buttons are driven from the model rather than from events, so they stay in
        // step when other wizards change the state. An unknown option leaves the widgets as they
        // are.
        switch ( model.getState().getSelectedOption() )
        {
            case MANUALLY_SELECT_RETURN_TYPE:
                
                _existingTypesCombo.setEnabled( true );
                // Null is checked because the checkbox is created in a separate method.
                if (_authenticationCheckbox != null)
                    _authenticationCheckbox.setEnabled( false );
                _manuallySelectOptionCntrl.setSelection( true );
                _autoDetectOptionCntrl.setSelection( false );
                
                try
                {
                    // The warning appears only for HTTP multi-services whose operation has no
                    // return type yet. The setReturnTypeName call below still runs.
                    if ( model.getServiceType() == ServiceTypeEnum.HTTPMultiService
                        && model.getOperation().getReturnTypeName() == null )
                        setMessage( Messages.getString( "TestuiWizardPageOne.HTTPManualConfigureReturnTypeMessage" ), //$NON-NLS-1$
                            IMessageProvider.WARNING );

                    // Uses the combo's current text, which can be empty if nothing has been picked
                    // yet.
                    model.setReturnTypeName( _existingTypesCombo.getText() );
                }
                catch ( Exception e )
                {
                    // This will not happen since only existing value object types can be selected
                    // but we need to catch the InvalidNameException 
                }
                
                super.updatePageComplete();
                break;
            case AUTO_DETECT_RETURN_TYPE:
                _existingTypesCombo.setEnabled( false );
                if (_authenticationCheckbox != null)
                    _authenticationCheckbox.setEnabled( true );
                _manuallySelectOptionCntrl.setSelection( false );
                _autoDetectOptionCntrl.setSelection( true );  
                // Switching back to auto-detect replaces any warning with the normal page
                // description.
                setMessage( Messages.getString( "TestuiWizardPageOne.Description" ) ); //$NON-NLS-1$
                super.updatePageComplete();
                break;
            default:
                break;
        }
    }
    
	@Override
    protected String getHelpId()
    {
        return "com.adobe.flexbuilder.help.TestuiPage1"; //$NON-NLS-1$
    }
         
    private void createRemoteAuthenticationControls(Composite composite)
    {
        // Worked out once, when the page is built. The edit link and the checkbox handler both
        // pass this value to the prompt dialog.
        final boolean isRemoteRequired = (getModel().getService().getServiceType() == ServiceTypeEnum.RemoteObject);

        // Add a seperator to separate the authentication checkbox from rest of the controls
        SWTUtil.createSeperator(composite, 1, 10, 1, 1);

        Composite authComposite = new Composite(composite, SWT.NONE);
        GridLayout authLayout = new GridLayout(2, true);
        authLayout.marginHeight = 0;
        authLayout.marginWidth = 0;
        authLayout.marginRight = 0;
        authLayout.verticalSpacing = 0;
        authComposite.setLayout(authLayout);

        GridData gd = createIndentedGridData(GridData.FILL_HORIZONTAL);
        authComposite.setLayoutData(gd);

        SWTUtil.createSeperator(authComposite, 1, 5, 2, 1);

        _authenticationCheckbox = new Button(authComposite, SWT.CHECK);
        _authenticationCheckbox.setText(Messages.getString("TestuiWizardPageOne.AuthenticationRequiredLabel")); //$NON-NLS-1$
        _authenticationCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
        // The checkbox and the edit link take their starting state from the model, not from
        // AuthenticationManager.
        _authenticationCheckbox.setSelection(getModel().getState().isAuthenticationRequired());
        
        SWTUtil.createSeperator(authComposite, 1, 5, 2, 1);

        // Edit Username and Password link label for Service or Data Service 
        final Link editLink = new Link(authComposite, SWT.NONE);
        editLink.setText("<A>" + Messages.getString("OperationInputOutputPage.EditUsernamePassword") + "</A>"); //$NON-NLS-1$ //$NON-NLS-2$
        editLink.setLayoutData( new GridData( SWT.LEFT, SWT.FILL, true, false, 2, 1 ) );
        // The link is shown only while authentication is required. The checkbox handler updates it
        // together with the model.
        editLink.setVisible(getModel().getState().isAuthenticationRequired());        

        editLink.addSelectionListener( new SelectionAdapter()
        {
        	@Override
            public void widgetSelected( final SelectionEvent e )
            {
        		promptPassword(getModel().getActiveProject(), isRemoteRequired);
            }
        });
        
        // Register a listener for the checkbox
        _authenticationCheckbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The new value is the inverse of the model's value rather than the widget's, so
                // the model is the source of truth.
                boolean isAuthenticationRequired = !getModel().getState().isAuthenticationRequired();

                IActionScriptProject project = getModel().getActiveProject();
                // When turning authentication on, both stored flags are checked. If either is not
                // yet required, the user is prompted, and cancelling the prompt leaves
                // authentication off.
                if(isAuthenticationRequired)
                {
                    // Prompt unless both the basic and the remote password are already marked as required
                    if(!AuthenticationManager.getIsBasicPasswordRequired(project, getModel().getService()) || 
                       !AuthenticationManager.getIsRemotePasswordRequired(project, getModel().getService()))
                    {
                        boolean okPressed = promptPassword(project, isRemoteRequired);
                        if(!okPressed)
                          isAuthenticationRequired = false;
                        else
                          isAuthenticationRequired = true;
                    }
                }
                else
                {
                    // Turning authentication off clears both required flags but keeps any stored
                    // usernames and passwords.
                    AuthenticationManager.setIsBasicPasswordRequired( project, getModel().getService(), false );
                    AuthenticationManager.setIsRemotePasswordRequired( project, getModel().getService(), false );                     
                }
                
                _authenticationCheckbox.setSelection(isAuthenticationRequired);
                editLink.setVisible(isAuthenticationRequired);
                getModel().getState().setAuthenticationRequired(isAuthenticationRequired);
            }
        });

    }
    
    /**
     * This method shows a dialog to allow users to specify the basic and/or remote username and passwords for the service
     * 
     * @param project -- the IActionScriptProject
     * @param isRemotingRequired -- a boolean indicating if the remoting service is selected
     * @return -- a boolean value checking if the OK button is pressed (false if the Cancel button is pressed)
     */
    private boolean promptPassword(IActionScriptProject project, boolean isRemotingRequired)
    {        
        boolean isBasicEnabled = AuthenticationManager.getIsBasicPasswordRequired(project, getModel().getService());
        String basicUsername = AuthenticationManager.getBasicUsername(project, getModel().getService());
        String basicPassword = AuthenticationManager.getBasicPassword(project, getModel().getService());
        boolean isSaveBasicPassword = AuthenticationManager.getIsSaveBasicPassword(project, getModel().getService());
        
        boolean isRemoteEnabled = AuthenticationManager.getIsRemotePasswordRequired(project, getModel().getService());
        String remoteUsername = AuthenticationManager.getRemoteUsername(project, getModel().getService());
        String remotePassword = AuthenticationManager.getRemotePassword(project, getModel().getService());
        boolean isSaveRemotePassword = AuthenticationManager.getIsSaveRemotePassword(project, getModel().getService());                
     
        // prompt for username
        Object[] retArgs = AuthenticationPromptDialog.getUserInput(getShell(), isBasicEnabled, basicUsername, basicPassword, isSaveBasicPassword,
            isRemoteEnabled, remoteUsername, remotePassword, isSaveRemotePassword, isRemotingRequired);
        // A null result means the user cancelled. In that case the model and stored settings are
        // left untouched.
        if(retArgs != null)
        {
            // save username and password
            getModel().getState().setBasicAuthenticationRequired((Boolean)retArgs[0]);
            getModel().setBasicUsername((String)retArgs[1]);
            getModel().setBasicPassword((String)retArgs[2]);
            isSaveBasicPassword = (Boolean)retArgs[3];
            getModel().getState().setRemoteAuthenticationRequired((Boolean)retArgs[4]);
            getModel().setRemoteUsername((String)retArgs[5]);
            getModel().setRemotePassword((String)retArgs[6]);
            isSaveRemotePassword = (Boolean)retArgs[7];
            
            AuthenticationManager.setIsSaveBasicPassword(project, getModel().getService(), isSaveBasicPassword);                                  
            AuthenticationManager.setIsSaveRemotePassword(project, getModel().getService(), isSaveRemotePassword);
            
            AuthenticationManager.setIsBasicPasswordRequired(project, getModel().getService(), (Boolean)retArgs[0]);
            AuthenticationManager.setIsRemotePasswordRequired(project, getModel().getService(), (Boolean)retArgs[4]);
            
            if(isSaveRemotePassword)
            {
              // The credentials are read back from the model that was set just above, so the
              // values the user entered are what get stored.
              AuthenticationManager.setRemoteUsernamePassword(project, getModel().getService(), getModel().getRemoteUsername(), getModel().getRemotePassword());
            }
            else
            {
              // clears the password
              AuthenticationManager.setRemoteUsernamePassword(project, getModel().getService(), "", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }

            if ( isSaveBasicPassword )
            {
              AuthenticationManager.setBasicUsernamePassword(project, getModel().getService(), getModel().getBasicUsername(), getModel().getBasicPassword());
            }
            else
            {
              // clears the password
              AuthenticationManager.setBasicUsernamePassword(project, getModel().getService(), "", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            return true;
        }
        return false;    
    }   
}

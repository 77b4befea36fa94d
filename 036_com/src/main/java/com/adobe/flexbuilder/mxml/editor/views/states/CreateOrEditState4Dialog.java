package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IContentHolder;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
 * Modal dialog that creates, duplicates or edits a view state. The static invoke methods configure
 * an instance before opening it, then apply the result to the model inside a single edit batch
 * once OK is pressed.
 */
public class CreateOrEditState4Dialog extends Dialog
{
    
    public static final String STATE1 = "State1";//$NON-NLS-1$

    /**
     * Convenience method to open the new state dialog and manage operation on the model.
     * @param shell the parent shell
     * @param model the model in which to add the state
     */
    public static void invokeNewStateDialog( Shell shell, IBaseMXMLModel model, IStatefulMXMLModel statefulModel)
    {
        myModel = model;
        IBaseComponentInstance root = StateUtils.getRootComponent( model );
        if( root == null )
            throw new IllegalArgumentException( "CreateOrEditStateDialog.invokeNewStateDialog(): model is null, or root is not a component instance" ); //$NON-NLS-1$
        
        CreateOrEditState4Dialog dialog = new CreateOrEditState4Dialog(shell, Messages.getString("StatesView.NewStateTooltip"));//$NON-NLS-1$
        
        // Set up the list of states
        dialog.setStateList( StateUtils.getStateNames( model ));
        
        // Help context ID
        dialog.setContextID("com.adobe.flexbuilder.help.CreateStateDialog"); //$NON-NLS-1$
        String currentState = null;
        
        // Try to set up the default begin at current state. 
        IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent( statefulModel );
        if ( statefulRoot != null )
        {
            currentState = statefulRoot.getViewedState();
        }
        
        // Make sure we don't start at a blank state - if we do, then start at
        // the holder ghost state.
        if ( currentState == null || currentState.equals("")) //$NON-NLS-1$
        {
            dialog.setCurrentState( Messages.getString("StatesView.HolderStateName") ); //$NON-NLS-1$
        }
        else 
        {
            dialog.setCurrentState( currentState );
        }
        
        // Open the dialog
        if( dialog.open() == Dialog.OK )
        {
            model.beginEditBatch();
            IState newState = null;
            
            try 
            {
                
                // This flag is set only by the blank-state radio listener, so it is true only when
                // the user chose a blank state in this dialog.
                if( isCreateBlankState )
                {
                    isCreateBlankState = false;
                    newState = root.newEmptyState( dialog.getStateName() );
                }
                else
                {
                    // The holder ghost state has no real state to copy. Once okPressed has created
                    // it, it exists as STATE1, so duplicate from that name.
                    if( dialog.getCurrentState().equals( Messages.getString("StatesView.HolderStateName") )) //$NON-NLS-1$
                    {
                        // We have a holder state.
                        newState = root.duplicateState( dialog.getStateName(), STATE1 );
                    }
                    else
                    {
                        // We have a normal state.
                        newState = root.duplicateState( dialog.getStateName(), dialog.getCurrentState() );
                    }
                }
                
                // Set up the start state if the new state was created
                // correctly, and if we're supposed to.
                if( newState != null && dialog.getIsStartState() )
                    setStartState( root, dialog.getStateName() );
            }
            catch( ModelEditException e )
            {
                if( !e.isReadOnly() )
                    MXMLPlugin.log( "CreateOrEditStateDialog.invokeNewStateDialog(): couldn't edit model", e ); //$NON-NLS-1$
            }
            finally
            {
                // This runs in finally so that a state created before a later failure is still
                // shown. For example, if setStartState throws after duplicateState succeeds, the
                // new state stays visible.
                if( newState != null && statefulRoot != null)
                {
                    statefulRoot.setViewedState( newState.getStateName() );
                }
                model.endEditBatch();
            }
        }
    }

    /**
     * Convenience method to open the duplicate state dialog and manage operation on the model.
     * @param shell the parent shell
     * @param model the model in which to add the state
     * @param statefulModel the model whose viewed state is set to the new state
     */
    public static void invokeDuplicateStateDialog( Shell shell, IBaseMXMLModel model, IStatefulMXMLModel statefulModel)
    {
        myModel = model;
        IBaseComponentInstance root = StateUtils.getRootComponent( model );
        if( root == null )
            throw new IllegalArgumentException( "CreateOrEditStateDialog.invokeDuplicateStateDialog(): model is null, or root is not a component instance" ); //$NON-NLS-1$
        
        CreateOrEditState4Dialog dialog = new CreateOrEditState4Dialog( shell, Messages.getString("StatesView.DuplicateStateTooltip") );//$NON-NLS-1$
        
        // Set up the list of states
        dialog.setStateList( StateUtils.getStateNames( model ));
        
        // Help context ID
        dialog.setContextID("com.adobe.flexbuilder.help.DuplicateStateDialog"); //$NON-NLS-1$
        dialog.isDuplicateMode(true);
        String currentState = null;
        
        // Try to set up the default begin at current state. 
        IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent( statefulModel );
        if ( statefulRoot != null )
        {
            currentState = statefulRoot.getViewedState();
        }
        
        // Make sure we don't start at a blank state - if we do, then start at
        // the holder ghost state.
        if ( currentState == null || currentState.equals("")) //$NON-NLS-1$
        {
            dialog.setCurrentState( Messages.getString("StatesView.HolderStateName") ); //$NON-NLS-1$
        }
        else 
        {
            dialog.setCurrentState( currentState );
        }
        
        // Open the dialog
        if( dialog.open() == Dialog.OK )
        {
            model.beginEditBatch();
            IState newState = null;
            
            try 
            {
                
                // Duplicate mode hides the blank radio, so this branch only runs if the flag is
                // left over from a dialog that was not reset.
                if( isCreateBlankState )
                {
                    isCreateBlankState = false;
                    newState = root.newEmptyState( dialog.getStateName() );
                }
                else
                {

                    // getCurrentState is null if the combo had no selection when OK was pressed.
                    // See okPressed.
                    newState = root.duplicateState( dialog.getStateName(), dialog.getCurrentState() );

                }
                
                // Set up the start state if the new state was created
                // correctly, and if we're supposed to.
                if( newState != null && dialog.getIsStartState() )
                    setStartState( root, dialog.getStateName() );
            }
            catch( ModelEditException e )
            {
                if( !e.isReadOnly() )
                    MXMLPlugin.log( "CreateOrEditStateDialog.invokeNewStateDialog(): couldn't edit model", e ); //$NON-NLS-1$
            }
            finally
            {
                if( newState != null && statefulRoot != null)
                {
                    statefulRoot.setViewedState( newState.getStateName() );
                }
                model.endEditBatch();
            }
        }
    }
    
    /**
     * A null or empty name removes the root's currentState property, which leaves no explicit
     * start state. Any other name becomes the currentState value.
     */
    private static void setStartState( IComponentInstance root, String startState ) throws ModelEditException
    {
        // Set up the start state.
        // Remove current start state property,
        // if the start state is not passed in.
        if( startState == null || startState.length() == 0 )
        {
            IProperty stateProp = root.getProperty( "currentState" );//$NON-NLS-1$
            if( stateProp != null )
                stateProp.remove();
        }
        else {
            // Set the new start state.
            root.setProperty( "currentState", startState );//$NON-NLS-1$
        }
    }
  
    /**
     * Convenience method to open the edit state dialog and manage operation on the model.
     * @param shell the parent shell
     * @param model the model in which to edit the state
     * @param currentState the IState to edit, or null
     */
    public static void invokeEditStateDialog( Shell shell, IBaseMXMLModel model, IStatefulMXMLModel statefulModel, IState currentState )
    {
        myModel = model;
        IBaseComponentInstance root = StateUtils.getRootComponent( model );
        if( root == null )
            throw new IllegalArgumentException( "CreateOrEditStateDialog.invokeNewStateDialog(): model is null, or root is not a component instance" ); //$NON-NLS-1$

        CreateOrEditState4Dialog dialog = new CreateOrEditState4Dialog(shell, Messages.getString("StatesView.EditStateTooltip") );//$NON-NLS-1$
        dialog.setBaseStateEditable( false );
        dialog.setContextID("com.adobe.flexbuilder.help.EditStateDialog"); //$NON-NLS-1$
        boolean wasStartState = false;
         
        // Configure the dialog
        String startStateName = StateUtils.getStartStateName(model);
        // A null state means the ghost base state is being edited. Its name is fixed, and if no
        // start state is recorded it is implicitly the start, so the checkbox is locked on.
        if( currentState == null )
        {
            dialog.setStateName( Messages.getString("StatesView.HolderStateName")); //$NON-NLS-1$
            dialog.setStateNameEditable( false );
            dialog.setCurrentState( Messages.getString("StatesView.NoBaseState") ); //$NON-NLS-1$
            
            if( startStateName == null || startStateName.equals("") ) //$NON-NLS-1$
            {
                // State 1 is a ghost state & it is start state.
                wasStartState = true;
                dialog.setIsStartState( true );
                dialog.setStartStateEnabled( false );
            }
        }
        else
        {
            dialog.setStateName( currentState.getStateName() );
            dialog.setCurrentState( currentState.getBasedOn() );
            dialog.isEditMode(true);
            
            // This assumes getStartStateName returns non-null whenever currentState is non-null. A
            // null start name here would throw.
            wasStartState = startStateName.equals( currentState.getStateName() );
            dialog.setIsStartState( wasStartState );
        }
        
        dialog.setStateList( StateUtils.getStateNames( model ));

        // Open the dialog
        if( dialog.open() == Dialog.OK )
        {
            model.beginEditBatch();

            try 
            {
                boolean isStartState = dialog.getIsStartState();
                if( currentState != null ) 
                {
                    String newName = dialog.getStateName();
                    if( !newName.equals( currentState.getStateName() ))
                    {
                        // rename the state
                        try 
                        {
                            root.renameState( currentState.getStateName(), newName );
                            
                            // The start-state property names the state, so after a rename it must
                            // be rewritten to the new name, or it would point at the old one.
                            if( wasStartState && isStartState )
                                setStartState( root, newName );                            
                        }
                        catch( ModelEditException e )
                        {
                            if( !e.isReadOnly() )
                                MXMLPlugin.log( "States View: couldn't rename state", e ); //$NON-NLS-1$
                        }
                    }
                    
                    // Update the start state - initial state state changed.
                    if( wasStartState && !isStartState )
                    {
                        // Remove the start state.
                        setStartState( root, null );
                    }
                    else if( !wasStartState && isStartState )
                    {
                        // Set the start state. 
                        setStartState( root, newName );
                    }
                }
                else
                {
                    // Editing the ghost base state
                    if ( !wasStartState && isStartState )
                    {
                        // Remove the start state. 
                        setStartState( root, null );
                    }
                }
            }
            catch( ModelEditException e )
            {
                if( !e.isReadOnly() )
                    MXMLPlugin.log( "CreateOrEditStateDialog.invokeEditStateDialog(): couldn't edit model", e ); //$NON-NLS-1$
            }
            finally
            {
                model.endEditBatch();
            }
        }
    }
    
    // The following fields are used to configure the dialog's behavior before it opens
    // They are initialied to their defaults.
    private boolean myIsStateNameEditable = true;
    private boolean isDupOfEditable = true;    
	private boolean isEditMode = false;
	private boolean isDuplicateMode = false;
    private String myStateName = "";     //$NON-NLS-1$
    private String currentState = "";  //$NON-NLS-1$
    private boolean myIsStartState = false;
    private boolean myIsStartStateEnabled = true;   
    private List<String> myStateList;
   
    // The following fields are used by SWT
    private String myTitle;
    private Text myStateNameText;
    private Button myStartStateCheckbox;  
    /**
     * This is static, so it is shared by every instance. The constructor resets it, and each
     * invoke method clears it after reading it, so a blank-state choice from one dialog cannot
     * carry over into the next.
     */
    private static boolean isCreateBlankState = false;

	private Combo dupOfCombo;
    private Label myReadOnlyStateNameLabel;
    /**
     * This is static and set by each invoke method before the dialog opens. hasStates and
     * createFirstState read it during okPressed, so it must be assigned before open() is called.
     */
    private static IBaseMXMLModel myModel;
 	private String contextID = null;   

    private CreateOrEditState4Dialog( Shell parentShell, String title )
    {
        super( parentShell );
        myTitle = title;
        // Each dialog starts with "Duplicate of" selected
        isCreateBlankState = false;
    }

    private void setStateNameEditable( boolean editable )
    {
        myIsStateNameEditable = editable;
    }
    private void setBaseStateEditable( boolean editable )
    {
        isDupOfEditable = editable;
    }
    private void setStartStateEnabled( boolean enabled)
    {
    	myIsStartStateEnabled = enabled;
    }
    private void setStateName( String name )
    {
        myStateName = name;
    }
    private void setCurrentState( String state)
    {
    	currentState = state;
    }
    private void setStateList( List<String> states )
    {
        myStateList = states;
    }
    private void setIsStartState( boolean isStartState )
    {
        myIsStartState = isStartState;
    }
    private String getStateName()
    {
        return myStateName;
    }
    private String getCurrentState()
    {
    	return currentState;
    }
    
    private void isEditMode( boolean editMode)
    {
    	isEditMode = editMode; 
    }
   
    private void isDuplicateMode( boolean dupMode)
    {
    	isDuplicateMode = dupMode; 
    }
    
    private boolean getIsStartState()
    {
        return myIsStartState;
    }

    private void setContextID(String contextID)
	{
		this.contextID = contextID;
	}


    @Override
    protected Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);
		if (contextID != null)
		{// Register the help context
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, contextID);
		}
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 3;
		gridLayout.marginRight = 10;
		gridLayout.marginLeft = 10;
		gridLayout.verticalSpacing = 10;
		container.setLayout(gridLayout);
		
		// name
		Label nameLabel = new Label(container, SWT.NONE); 
		nameLabel.setText(Messages.getString("NewStateDialog.NameLabel")); //$NON-NLS-1$

		GridData nameLabelData = new GridData();
		nameLabelData.horizontalAlignment = GridData.BEGINNING;
		nameLabel.setLayoutData(nameLabelData);
		
		// When the name is not editable, a label is shown instead. okPressed then skips validation
		// and keeps myStateName.
		if(myIsStateNameEditable)
		{
			myStateNameText = new Text(container, SWT.BORDER);

			GridData stateNameTextData = new GridData();
			stateNameTextData.horizontalSpan = 2;
			stateNameTextData.horizontalAlignment = GridData.FILL;
			stateNameTextData.grabExcessHorizontalSpace = true;
			stateNameTextData.widthHint = 110;
			myStateNameText.setLayoutData(stateNameTextData);
            
            myStateNameText.addFocusListener( new FocusListener()
            {
                public void focusGained( FocusEvent e )
                {
                    myStateNameText.selectAll();
                }
                
                public void focusLost( FocusEvent e )
                {}
            });
            
            myStateNameText.setText( myStateName );
		}
        else {
            myReadOnlyStateNameLabel = new Label( container, SWT.NONE );
            myReadOnlyStateNameLabel.setText( myStateName );
        }
      
		//only show Create option when creating a new state
		if(!isEditMode)
		{
			Label create = new Label(container, SWT.NONE); 
			create.setText(Messages.getString("NewStateDialog.Create")); //$NON-NLS-1$

			GridData createLayoutData = new GridData();
			createLayoutData.horizontalAlignment = GridData.BEGINNING;
			createLayoutData.verticalAlignment = SWT.TOP;
			createLayoutData.verticalIndent = 2;
			create.setLayoutData(createLayoutData);
	
	        Composite radioGroup = new Composite( container, SWT.NONE );

	        GridLayout radioGridLayout = new GridLayout();
	        radioGridLayout.verticalSpacing = 2;
	        radioGridLayout.marginHeight = 0;
	        radioGridLayout.marginWidth = 0;
	        radioGroup.setLayout( radioGridLayout );
	        
	        Button dupBtn = new Button(radioGroup, SWT.RADIO);
	        GridData radioDupLayout = new GridData();
	        dupBtn.setLayoutData(radioDupLayout);
	        dupBtn.setText(Messages.getString("NewStateDialog.DuplicateOf")); //$NON-NLS-1$
            dupBtn.setData( "name", "dupOfRadio" ); //$NON-NLS-1$ //$NON-NLS-2$
	        dupBtn.setSelection(true);
	        String dupOfState = currentState;
	        
	        if(!isDuplicateMode)
	        {
	        	Button blankState = new Button(radioGroup, SWT.RADIO);
	        	GridData blankLayoutData = new GridData();
	        	blankState.setLayoutData(blankLayoutData);
	        	blankState.setText(Messages.getString("NewStateDialog.BlankStateLabel")); //$NON-NLS-1$
	        	blankState.addSelectionListener(new SelectionAdapter()
	    		{
	    			@Override
					public void widgetSelected(SelectionEvent e)
	    			{
	    				Button b = (Button)e.widget;
	    				if (b.getSelection())
	    				{
	    					// This writes the static flag directly. Deselecting the radio, which
	    					// happens when "Duplicate of" is chosen, clears the flag again.
	    					isCreateBlankState = true;
	    				}
	    				else
	    				{
	    					isCreateBlankState = false;
	    				}
	    			}
	    		});
	        }
	        
	        if( isDupOfEditable )
	        {
		        dupOfCombo = new Combo(container, SWT.READ_ONLY | SWT.BORDER);
		        GridData dupOfGridData = new GridData();
                	dupOfGridData.grabExcessHorizontalSpace = true;
                    dupOfGridData.horizontalAlignment = GridData.FILL;
				dupOfGridData.verticalAlignment = SWT.TOP;
				dupOfGridData.verticalIndent = -2;
		        dupOfCombo.setLayoutData(dupOfGridData);
		        // The text is set before the items are added. If the state matches no list entry,
		        // selItem stays -1, nothing is selected, and okPressed reports null.
		        dupOfCombo.setText(dupOfState);
		        
                    int selItem = -1;
				for (int i = 0; i < myStateList.size(); i++)
				{
		            String stateName = myStateList.get(i);
		            dupOfCombo.add(stateName);
		        
		            if( stateName.equals( dupOfState) )
		            {
		                selItem = i;
				    }
				}
		        if( selItem != -1 )
		            dupOfCombo.select( selItem );
	        }
		}
		
		
        // initial state checkbox
        Label startStateLabel = new Label(container, SWT.NONE); 
        startStateLabel.setText(Messages.getString("NewStateDialog.StartState")); //$NON-NLS-1$
        GridData labelData = new GridData();
        labelData.verticalIndent = 5;
        startStateLabel.setLayoutData(labelData);

        myStartStateCheckbox = new Button(container, SWT.CHECK);
        GridData myStartStateCheck = new GridData();
        myStartStateCheck.horizontalSpan = 2;
        myStartStateCheck.verticalIndent = 5;
        myStartStateCheckbox.setText(Messages.getString("NewStateDialog.InitialStateLabel")); //$NON-NLS-1$
        myStartStateCheckbox.setSelection(myIsStartState);
        myStartStateCheckbox.setEnabled( myIsStartStateEnabled );
        myStartStateCheckbox.setLayoutData(myStartStateCheck);

        // Focus goes to the first control the user can change, in this order: name, then base
        // state, then checkbox.
        if( myIsStateNameEditable )
            myStateNameText.setFocus();
        else if( isDupOfEditable )
            dupOfCombo.setFocus();
        else if( myIsStartStateEnabled )
            myStartStateCheckbox.setFocus();
        
		return container;
	}

    @Override
    protected void createButtonsForButtonBar( Composite parent ) 
    {
         // create OK and Cancel buttons
         createButton( parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true );
         createButton( parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false );        
    }

    @Override
    protected void configureShell( Shell newShell )
    {
        super.configureShell( newShell );
        newShell.setText( myTitle );
    }
    
    @Override
    protected void okPressed()
    {
        if(myIsStateNameEditable)
        {
            String newStateName = myStateNameText.getText();
            
            // The validity check runs before the empty check. An empty string contains no invalid
            // characters, so it gets its own message below.
            if( !isNameValid( newStateName ))
            {
                MessageDialog.openError( getShell(), Messages.getString("NewStateDialog.InvalidStateNameErrorTitle"), Messages.getString("NewStateDialog.InvalidStateNameError")); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }            
            
            if( newStateName.equals( "" )) //$NON-NLS-1$
            {
                MessageDialog.openError( getShell(), Messages.getString("NewStateDialog.NoStateNameErrorTitle"), Messages.getString("NewStateDialog.NoStateNameError") ); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            
            // The unchanged name is allowed so that an edit which keeps the state's own name does
            // not collide with itself in the list.
            if( !newStateName.equals( myStateName ) && nameAlreadyUsed( newStateName ))
            {
                Object[] args = { newStateName };
                MessageDialog.openError( getShell(), Messages.getString("NewStateDialog.DupStateNameErrorTitle"), MessageFormat.format( Messages.getString("NewStateDialog.DupStateNameError"), args) ); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            
            myStateName = newStateName;
        }
        
        if( isDupOfEditable )
        {
            // A selection index of -1 is the case where the combo text matched no state. The
            // caller then receives null as the base state.
            if ( dupOfCombo.getSelectionIndex() == -1)
                currentState = null;
            else
                currentState = dupOfCombo.getText();
        }
        
        // When the checkbox is disabled, the preset value stands. For example, a ghost start state
        // stays true.
        if( myIsStartStateEnabled )
            myIsStartState = myStartStateCheckbox.getSelection();
        
        // If the document has no states yet, okPressed creates State1 before the dialog closes.
        // The invoke methods then duplicate from State1 or add beside it. nameAlreadyUsed rejects
        // the name State1 until this has happened.
        if (! hasStates())
        { // Create the first state.
            createFirstState();
            
        }


        super.okPressed();
    }
    
    /**
     * Check If Current Document has states.
     * @return true/false
     */
    private boolean hasStates()
    {
    	// Each kind of root holds its states differently. Content holders and containers keep them
    	// in the "states" array, while plain component instances use getStates.
    	IBaseMXMLItem rootItem = myModel.getRoot();
    	if (rootItem instanceof IContentHolder)
    	{
    		IContentHolder root = (IContentHolder)myModel.getRoot();
    		if (root.getArrayAccessor( "states" ).size() > 0)//$NON-NLS-1$
    		{
    			return true;
    		}
    	}
    	else if (rootItem instanceof IContainerInstance)
    	{
    	   IContainerInstance root = (IContainerInstance) myModel.getRoot();
           if (root.getArrayAccessor( "states" ).size() > 0)//$NON-NLS-1$
           {
               return true;
           }
        }
    	else if (rootItem instanceof IBaseComponentInstance)
        {
    	    IBaseComponentInstance rootComponent = (IBaseComponentInstance)rootItem;
    	    if (rootComponent.getStates().size() > 0)
    	    {
    	        return true;
    	    }
    	    else
    	    {
    	        return false;
    	    }
    	    
    	    
    	}
    	return false;
    }
    
    /**
     * Create state 1.
     */
    private void createFirstState()
    {
        // Create the state in one edit batch on the model:
        myModel.beginEditBatch(); 
        
        IBaseComponentInstance root = StateUtils.getRootComponent( myModel );
        
        IState newState = null;
        
        try 
        {
            // The state is created empty under STATE1. Failures are logged, except read-only ones,
            // and the dialog still closes.
            newState = root.newEmptyState( STATE1 );
            
        }
        catch( ModelEditException e )
        {
            if( !e.isReadOnly() )
                MXMLPlugin.log( "CreateOrEditStateDialog.invokeNewStateDialog(): couldn't edit model", e ); //$NON-NLS-1$
            
        }    
        finally
        {
            myModel.endEditBatch();
        }
    }
    
    /**
     * Check if the given name is a valid state name.
     * State names may only contain letters, digits and underscores and must not begin
     * with a number.
     * 
     * @param newStateName the name to check
     */
    private boolean isNameValid( String newStateName )
    {
        // A match means the name is invalid. For example, "1abc" fails on its leading digit,
        // "my-state" fails on the dash, and "my_state2" passes. \w is ASCII-only here, so accented
        // letters are rejected.
        Pattern nameValidationPatters = Pattern.compile("^\\d|[^\\w]"); //matches a leading digit or any character other than a letter, digit or underscore //$NON-NLS-1$
        
        Matcher matcher = nameValidationPatters.matcher(newStateName);
        
        // If we find a match then this is not a valid state name. Otherwise it is.
        if( matcher.find() ) {
            return false;
        }
        
        return true;
    }
    
    private boolean nameAlreadyUsed(String name)
    {
    	// State1 is reserved while no states exist, because okPressed will create it
    	// automatically.
    	if ((!hasStates()) && name.equals(STATE1))
    	{// State1 has not been created yet.
    		return true;
    	}
        // The comparison is exact and case-sensitive, so "state1" does not clash with "State1" in
        // the list.
        if(myStateList != null)
        {
			for (int i = 0; i < myStateList.size(); i++)
			{
				if (myStateList.get(i).equals(name))
				{
					return true;
				}
			}
        }
		return false;
    }
}

package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.ui.UIAuthoringDialog;
import com.adobe.flexbuilder.dcrad.extensions.IComponentDataConfiguration;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Implementation of IComponentDataConfiguration interface for UI Authoring.
 *
 */
public class BaseComponentConfigurator implements IComponentDataConfiguration
{
	/**
	 * The entity to be used in UI Authoring
	 */
	protected IComplexType fEntity;
	
    /**
     * The operation which has been selected as a part of the UI Authoring wizard
     */
    protected IFlexServiceOperation fOperation;
    
    /**
     * The service which has been selected as a part of the UI Authoring wizard
     */
    protected IFlexService fService;
    
	/**
	 * The component instance on which the UI Authoring was invoked
	 */
    protected IComponentInstance fComponentInstance;
    
    /**
     * The MXMLDocument that holds the UI Authoring Component Instance
     */
    protected MXMLDocument fDocument;
    
    /**
     * The model containing the component instance
     */
    protected IMXMLModel fModel;
    
    /**
     * The service wrapper
     */
    protected CodeGenerator.ComponentWrapper fServiceWrapper;
    
    /**
     * The CallResponder wrapper
     */
    protected CodeGenerator.ComponentWrapper fResponderWrapper;
    
    /**
     * The details about the service invocation
     */
    protected CodeGenerator.ServiceInvocation fInvocation;

    /**
     * The event which is to trigger the service call
     */
    protected String fTriggerEvent = "creationComplete"; //$NON-NLS-1$
    
    /**
     * The property that needs to be bound onto the fComponentInstance.
     */
    protected String fDataProperty = "dataProvider"; //$NON-NLS-1$
    
    /**
     * The name of an existing CallResponder to be used for the service call.
     */
    protected String fResponderName;
    
    protected IFunctionDefinition fFunction = null;
    
    /**
     * The code generator which waits to do the actual model changes
     */
    protected CodeGenerator fGenerator;
    
    /**
     * Reference to FunctionInserter object.
     */
    protected CodeGenerator.FunctionInserter fServiceCall;

    /**
     * The id property of the Component instance
     */
    protected String fId;
        
    /**
     * Sets the operation to be used in UI Authoring.
     */
    public void setOperation(IFlexServiceOperation op)
    {
    	fOperation = op;
    }
    
    /**
     * Sets the service to be used in UI Authoring.
     */
    public void setService(IFlexService service)
    {
    	fService = service;
    }
    
    /**
     * Sets the component instance on which UI Authoring is being called upon.
     * @param componentInstance
     */
    public void setComponentInstance(IComponentInstance componentInstance)
    {
    	fComponentInstance = componentInstance;
    }
    
    /**
     * Sets the entity to be used in UI Authoring
     * @param entity
     */
    public void setEntity(IComplexType entity)
    {
    	fEntity = entity;
    }
    
	/**
	 * In the base implementation this method always returns true so that the bind to data command 
	 * is always enabled in Design View. 
	 */
	public boolean evaluateContext()
	{
		return true;
	}
	
	
	/**
	 * Template method pattern is used in this method. This method does sanity checks 
	 * before calling the UI Authoring wizard and after the wizard has closed method 
	 * generateCode() is called to do the actual codegen.
	 */
	public void run()
	{		
        // Each check can stop the flow before any model change is made; the dialog may also leave
        // fOperation null.
        if (!CodeGenerationUtility.checkForSanity())
            return;       
            
        if (!checkForExistingBindings())
        	return;
        
        if (!showUIAuthoringDialog())
			return;
		
    	if (fOperation == null)
		{
			return;
		}

    	try
    	{
			// A false result means initialization failed; nothing is generated and no error is
			// shown.
			if (!generateCode())
				return;
    	}
    	catch(Exception e)
    	{
    		DCRADPlugin.log(e.getLocalizedMessage(), e);
			displayErrorMessage(e);
    	}
    	finally
       	{
	    	// The cursor is placed in Code view even after a failure. Any error there is reported
	    	// separately, so it cannot hide the first one.
	    	try
	    	{
	    		selectInCodeView();
	    	}
	    	catch(Exception e)
	    	{
	    		DCRADPlugin.log(e.getLocalizedMessage(), e);
				displayErrorMessage(e);
	    	}

       	}
	}
	
	/**
	 * Generates the necessary code for the operation.
	 * @return true if code is successfully generated
	 */
	public boolean generateCode() throws ModelEditException
	{	
		if (!initialize())
			return false;
		
		// With an existing responder, no new service or responder is inserted and no service call
		// is added; only bindings and component configuration are done.
		boolean useExistingBindings = useExistingBindings();
		
		if (!useExistingBindings)
		{
			insertServiceAndResponder();
		}
		
		//	this callback is used by code generators if the model has changed in the 
		//	middle of a write. It helps to correct the references that have become 
		//	invalid.
		fGenerator.addModelCallBack(new CallBack());
		
        // Components created by the generator need an id. The root item instead gets a derived id
        // used only for naming the handler.
        if (generateId())                                 
        {
	        fId = fComponentInstance.getID();  
	        if (fId == null || fId.length() == 0)
	        {                                                                    
	            String componentName = fComponentInstance.getName().getName();
	            // The component name is lower-camel-cased, so "DataGrid" gives the base
	            // "dataGrid". An empty name would throw here.
	            componentName = Character.toLowerCase(componentName.charAt(0)) + componentName.substring(1);
	            Set<String> exclusionList = new HashSet<String>();
	            // "label" is excluded from the ids that can be generated.
	            exclusionList.add("label");  //$NON-NLS-1$
	            fId = CodeGenerationUtility.getAutoGeneratedID(fDocument, componentName, exclusionList ); 
	            fGenerator.setId(fGenerator.getComponentWrapper(fComponentInstance), fId, false);
	        }
        }
        else
           fId = CodeGenerationUtility.getAutoGeneratedID(fModel, fComponentInstance, null, false);
		
		if (!useExistingBindings)
		{
			// The service call needs fId, because the handler name is built from it, so the id
			// must be settled first.
			insertServiceCall();
		}
		
		insertBindings();
		
		// Edits are queued on the generator and take effect only when apply is called.
		fGenerator.apply();
		

		return true;
	}
	
	/**
	 * If a component instance is generated by the CodeGenerator, 
	 * this method is called to decide whether id needs to be auto-generated 
	 * @return true if id needs to be auto-generated
	 */
	protected boolean generateId()
	{
		// The root item is the only component that does not get a generated id.
		return fModel.getRootItem() != fComponentInstance;
	}
	
	/**
	 * Sets the responder name for the invocation. If set, it is used while generating the code
	 * @param responderName
	 */
	public void setResponderName(String responderName)
	{
		fResponderName = responderName;
	}
		
	/**
	 * Callback class that is passed to the code generator. If the callback
	 * is invoked to say that the model has changed (use existing bindings case), then configure
	 * component is called again.
	 */
	private class CallBack implements CodeGenerator.ICallBack
	{
        public void call() throws ModelEditException
        {
        	configureComponent();
        }
	}
	
	/**
	 * If a CallResponder whose name is passed in by user, then the existing responder is used. 
	 * The hookup logic will be skipped.
	 * @return true if existing Responder is used
	 */
	protected boolean useExistingBindings()
	{
		// Only a CallResponder with this name counts. A name that matches nothing, or matches
		// another type, falls back to inserting a new responder.
		if (fResponderName != null && fResponderName.length() > 0)
		{
			IMXMLItem item = DCRADUtility.getItemByName(fModel, fResponderName, "mx.rpc.CallResponder");
			if (item != null)
			{
				//	make a ComponentWrapper so that existing responder can easily be used in the code 
				//	generation
				fResponderWrapper = fGenerator.getComponentWrapper((IComponentInstance)item);
				return true;
			}
		}
		return false;
	}
	
	protected void configureComponent() throws ModelEditException
	{
		
	}
	
	/**
	 * Check if user wants to replace the existing data binding. This is done only if fDataProperty 
	 * is not null
	 */
	protected boolean checkForExistingBindings()
	{
		String value;
		// Components with no data property, such as buttons, are never asked about existing
		// bindings.
		if (fDataProperty != null && fDataProperty.length() > 0)
		{
			value = fComponentInstance.getPropertyStringValue(fDataProperty);
			if (value != null && value.length() > 0)
			{
				// Returns false when the user declines to replace the existing binding, and the
				// run stops.
				if (MessageDialog.openConfirm(PlatformUI.getWorkbench().
						getActiveWorkbenchWindow().getShell(),
				Messages.getString("UIAuthoringWizard.bindOperation"), //$NON-NLS-1$
				Messages.getString("UIAuthoringWizard.alreadyBound"))) //$NON-NLS-1$
					return true;
				else
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Displays an error message informing the user that the code generation has failed because of an exception.
	 * @param e
	 */
	protected void displayErrorMessage(Exception e)
	{
		MessageDialog.openError(PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().getShell(),
				Messages.getString("CodeGeneration.Error"),
				Messages.getString("CodeGeneration.ErrorMessage") + "\n"
				+ (e.getLocalizedMessage() != null? e.getLocalizedMessage() : "")); //$NON-NLS-1$ //$NON-NLS-2$ 
	}
	
	/**
	 * Returns the region where the cursor should be selected in Code view. This happens at the end 
	 * of the code generation.
	 * @return the region of the call arguments, or offset -1 if there is none
	 */
	protected IRegion getOperationOffset()
	{
		int offset = -1, length = 0;

		if (fServiceCall == null || fServiceCall.getInsertedRegion() == null)
			return new Region(offset, length);

		IRegion region = fServiceCall.getInsertedRegion();

		// Despite its name, this holds the argument string, which is what gets selected in the
		// editor.
		String operationName = fInvocation.getArgumentsString();
		
		if (region != null &&
				(operationName != null && operationName.length() > 0) &&
				(fTriggerEvent != null && fTriggerEvent.length() > 0) &&
				(fOperation.getInputTypes() != null && fOperation.getInputTypes().size() > 0))
		{	
			try
			{
				int regionStartOffset = region.getOffset(); 				
				String regionString = fDocument.get(regionStartOffset, region.getLength()); 
				// The offset skips the opening parenthesis. If the text is not found, lastIndexOf
				// gives -1 and the offset lands at the region start.
				int opNameOffset = regionString.lastIndexOf("(" + operationName + ")");
				offset = regionStartOffset + opNameOffset + 1;
				length = operationName.length();
			}	
			catch(BadLocationException ble)
			{
				//leave offset = -1 and length = 0
			}		
			catch(StringIndexOutOfBoundsException sioobe)
			{
				//leave offset = -1 and length = 0
			}
		}
		
		return new Region(offset, length);
	}
	
	/**
	 * Selects the arguments of the generated service call in Code view; nothing is selected when
	 * no call was generated.
	 */
	protected void selectInCodeView()
	{
		CodeGenerationUtility.selectInCodeView(getOperationOffset());
	}
	
	/**
	 * Initialize the Code Generator before proceeding with the code generation.
	 * @return true if initialization is successful
	 * @throws ModelEditException
	 */
	protected boolean initialize() throws ModelEditException
	{
		fModel = CodeGenerationUtility.getModel(fComponentInstance);
        fDocument = CodeGenerationUtility.getDocument(fComponentInstance);
        
        // fDocument may be null even when the model is present; only the model is required to go
        // on.
        if (fModel == null)
			return false;
        
        fGenerator = new CodeGenerator();
        return true;

	}
	
	/**
	 * Inserts a CallResponder and a Service component into the Application.
	 * @throws ModelEditException
	 */
	protected void insertServiceAndResponder() throws ModelEditException
	{
        //	insert a call responder and service
        fResponderWrapper = fGenerator.insertCallResponder(fOperation);
        fServiceWrapper = fGenerator.insertService(fOperation);
	}
	
	/**
	 * Inserts the service call into the handler of the trigger event.
	 * @throws ModelEditException
	 */
	protected void insertServiceCall() throws ModelEditException
	{
		//	insert the service call
        if (fTriggerEvent != null && fTriggerEvent.length() > 0)
        {
        	
			fInvocation = fGenerator.createServiceInvocation(fOperation, 
            			fResponderWrapper, fServiceWrapper, true);
            
            fFunction = CodeGenerationUtility.findFunction(fComponentInstance, fTriggerEvent);
			String eventNameValue = fComponentInstance.getPropertyStringValue(fTriggerEvent);
            
            // If the event already has a handler function, the call is appended to it; otherwise a
            // handler is named and wired up.
            if ( fFunction == null )
            {
                String functionName = EventHandlerUtility.getHandlerName(fId, fTriggerEvent);
                String signature = EventHandlerUtility.getHandlerSignature(functionName);

                // Existing inline event code is kept, and the new handler call is added after a ";
                // " separator.
                if (eventNameValue != null && eventNameValue.length() > 0)
                	eventNameValue = eventNameValue + "; " + signature; //$NON-NLS-1$
                else
                	eventNameValue = signature;                    

                fGenerator.setProperty(fComponentInstance, fTriggerEvent, eventNameValue); 

                // A function with the new handler's name may already exist in the script; if so,
                // it is reused rather than defined twice.
                fFunction = CodeGenerationUtility.getFunctionDefinition(functionName, fDocument);
                
                if (fFunction != null)
                {
                	fServiceCall = fGenerator.appendToFunction(fFunction, fInvocation);
                }
                else
                {
                    fServiceCall = fGenerator.insertFunction(fComponentInstance 
		                    , functionName, fInvocation, fTriggerEvent);
                }
            }
            else
            {
            	fServiceCall = fGenerator.appendToFunction(fFunction, fInvocation);
            }
        }
	}
	
    /**
     * Insert bindings on the component instance.
     */
    protected void insertBindings() throws ModelEditException
    {
        IDataType entity = fOperation.getReturnType();

        if (fDataProperty != null && fDataProperty.length() > 0 &&
                fComponentInstance != null && entity != null)
        {
            fGenerator.insertBinding(fComponentInstance, this.fResponderWrapper, 
                    this.fDataProperty, false, null, false, false);
        }
    }

	/**
	 * Bring up the UI Authoring Wizard.
	 * @return true if the user pressed OK
	 */
	protected boolean showUIAuthoringDialog()
	{                
		UIAuthoringDialog dialog = this.getUIAuthoringDialog();
		// The data property is passed to the dialog before it opens.
		dialog.setDataProperty(this.fDataProperty);
        int result = dialog.open();
		if (result == Dialog.OK)
		{
            this.uiAuthoringDialogOKPressed(dialog);
			return true;
		}
		else
		{
            this.uiAuthoringDialogCancelPressed(dialog);
            return false;
		}		
	}
    /**
     * Returns an instance of UIAuthoringDialog
     */
    protected UIAuthoringDialog getUIAuthoringDialog()
    {
        String dialogTitle = Messages.getString("UIAuthoringWizard.bindToData"); //$NON-NLS-1$
        UIAuthoringDialog dialog = new UIAuthoringDialog(fComponentInstance,
                fService, fOperation, dialogTitle);
        dialog.showConfigureReturnType(true);
        dialog.showExistingCallResult(true);

        return dialog;        
    }
    
    /**
     * The method which is called when Wizard Dialog's OK button is pressed.
     * It should be overwritten if its any different in the sub classes
     */
    protected void uiAuthoringDialogOKPressed(UIAuthoringDialog dialog)
    {
        this.fOperation = dialog.fOperation;
        // The service is always taken from the chosen operation, so it cannot differ from the
        // operation. A null operation leaves no service.
        this.fService = this.fOperation != null ? this.fOperation.getService() : null;
        this.fResponderName = dialog.responderName;

    }
    
    /**
     * This method is called when the Wizard Dailog's cancel button is pressed.
     * It should be overwritten if different cancellation activity needs to be done for sub-classes.
     */
    protected void uiAuthoringDialogCancelPressed(UIAuthoringDialog dialog)
    {
        
    }

	public void generateServiceCall(String eventName)
	{
        new GenericServiceCallGenerator(this.fComponentInstance, eventName).run();
	}
}

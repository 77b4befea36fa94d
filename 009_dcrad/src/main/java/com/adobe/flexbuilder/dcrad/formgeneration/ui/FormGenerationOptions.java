package com.adobe.flexbuilder.dcrad.formgeneration.ui;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.codegen.IFormGenerationOptions;
import com.adobe.flexbuilder.dcrad.codegen.IFormGenerationUIOptions;
import com.adobe.flexbuilder.dcrad.codegen.PropertyControlMapGenerator;
import com.adobe.flexbuilder.dcrad.codegen.PropertyControlMapInfo;
import com.adobe.flexbuilder.dcrad.extensions.MasterComponentInfo;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * This class stores the form generation options selected by the user in the UI wizard
 *
 */
public class FormGenerationOptions implements IFormGenerationOptions
{
    // Private members start here
    
    // Holds the formgenerators from the extension points
    private Map<String,IConfigurationElement> formGenerators;
    
    // The selected component instance
    private IComponentInstance selectedComponentInstance = null;
    
    // The selected form generator
    private IConfigurationElement formGenerator;
    
    // The selected entity
	private IComplexType fEntity;
	
	// The selected operation
	private IFlexServiceOperation fOperation;
	
	// The selected master control
	private MasterComponentInfo fMasterControl;
	
	// The selected call result
	private String fSelectedCallResult;

	// Whether the operation output form is editable
	private boolean fIsOperationOutputFormEditable = true;
	
	// Whether the call result form is editable
	private boolean fIsCallResultFormEditable = true;
	
    // Whether the data type form is editable
	private boolean fIsDataTypeFormEditable = true;

	// Whether the details form is editable
	private boolean fIsDetailsFormEditable = true;

	// Do we want to generate operation output form?
	private boolean fGenerateOperationOutputForm = true;
	
	// Do we want to generate the operation input form?
	private boolean fGenerateOperationInputForm = true;
    
	// The selected service
	private IFlexService fService;
	
	// The input source type : DATA_TYPE, SERVICE_OPERATION, EXISTING_CALL_RESULT or MASTER_CONTROL
	private IFormGenerationUIOptions.FormInputType fInputType; 

	// Whether to generate the change event or not
    private boolean fGenerateChangeEvent = false;
	
	// For the selected data type
	private List<List<PropertyControlMapInfo>> fEntityControlMap; 

	// For the selected operation
	private List<List<PropertyControlMapInfo>> fOperationControlMap; 
	
	// For the selected call result
	private List<List<PropertyControlMapInfo>> fCallResultMap;
	
	// For the selected Master Control
	private List<List<PropertyControlMapInfo>> fMasterControlMap;
	
	// The operation for the selected call result
	private IFlexServiceOperation fCallResultOperation;
	
	// Whether to use Spark (and spark components) or use old style
	private boolean fUseSpark;

	/**
	 * Every input type starts unset; callers must call setInputType before getPropertyControlMap
	 * or generatePropertyControlMap, which switch on it and throw on null.
	 */
	public FormGenerationOptions(boolean useSpark)
	{
		fUseSpark = useSpark;
	}
	
	/**
	 * Sets the form source input type : DATA_TYPE, SERVICE_OPERATION, EXISTING_CALL_RESULT or MASTER_CONTROL
	 */
	public void setInputType(IFormGenerationUIOptions.FormInputType inputType)
	{
		fInputType = inputType;
	}
	
	public IFormGenerationUIOptions.FormInputType getInputType()
	{
		return fInputType;
	}

	public IComplexType getSelectedEntity()
	{
		return fEntity;
	}

	/**
	 * Changing the entity drops the cached data type map so it is rebuilt on next request; setting
	 * the same instance keeps it.
	 */
	public void setEntity(IComplexType entity)
	{
		if (fEntity == entity)
			return;
		fEntity = entity;	
		
		fEntityControlMap = null;	
	}
	
	public IFlexService getSelectedService()
	{
		return fService;
	}

	public void setFlexService(IFlexService service)
	{
		fService = service;
	}

	public boolean getGenerateOperationInputForm()
	{
		return fGenerateOperationInputForm;
	}

	/**
	 * Input and output flags together shape the operation map, whose entry count and order depend
	 * on them, so any change invalidates it.
	 */
	public void setGenerateOperationInputForm(boolean value)
	{
		if (fGenerateOperationInputForm == value)
			return;
		fGenerateOperationInputForm = value;
		
		fOperationControlMap = null;
	}
	
	public boolean getGenerateOperationOutputForm()
	{
		return fGenerateOperationOutputForm;
	}

	public void setGenerateOperationOutputForm(boolean value)
	{
		if (fGenerateOperationOutputForm == value)
			return;
		fGenerateOperationOutputForm = value;
		
		fOperationControlMap = null;
	}

	public MasterComponentInfo getMasterInfo()
	{
		return fMasterControl;
	}

	public void setMasterInfo(MasterComponentInfo control)
	{
		fMasterControl = control;
	}

	public IFlexServiceOperation getSelectedOperation()
	{
		return fOperation;
	}

	/**
	 * New page instances are created on every call, each sharing this options object.
	 */
	public IWizardPage[] getPages()
	{
		FormSourceOptionsPage sourceOptionsPage = new FormSourceOptionsPage(this);
		PropertyControlMapPage propControlMapPage = new PropertyControlMapPage(this);
		IWizardPage[] pages =
		{ sourceOptionsPage, propControlMapPage };
		return pages;
	}

	/**
	 * Builds the map for the current input type and caches it in the matching field. The result
	 * holds one list per form: for SERVICE_OPERATION, input first then output, so with both flags
	 * set index 1 is the output list. Returns null only for DATA_TYPE with no entity.
	 */
	public List<List<PropertyControlMapInfo>> generatePropertyControlMap()
	{
		PropertyControlMapGenerator generator = null;
		List<List<PropertyControlMapInfo>> items = new LinkedList<List<PropertyControlMapInfo>>();

		switch (fInputType)
		{
			case DATA_TYPE:
				{
					if (fEntity != null)
					{
						generator = new PropertyControlMapGenerator(fEntity, fUseSpark);
						items.add(generator.generateList(fIsDataTypeFormEditable));
						fEntityControlMap = items;
						return items;
					}
				}
				break;

			case SERVICE_OPERATION:
				{
					// With both flags off, an empty outer list is still cached and returned.
					generator = new PropertyControlMapGenerator(fOperation, fUseSpark);
					if (fGenerateOperationInputForm)
						items.add(generator.generateInputList());
					
					if (fGenerateOperationOutputForm)
						items.add(generator.generateOutputList(fIsOperationOutputFormEditable));
					
					fOperationControlMap = items;
					return items;
				}
			case EXISTING_CALL_RESULT:
				{
					
					IFlexServiceOperation existingOp = DCRADUtility.getOperationForResponder(fSelectedCallResult);
					generator = new PropertyControlMapGenerator(existingOp, fUseSpark);
					items.add(generator.generateOutputList(fIsCallResultFormEditable));
					fCallResultMap = items;

					return items;
				}	
				
			case MASTER_CONTROL:
				{
					
					// fMasterControl must be set for MASTER_CONTROL; with the change event on, the
					// selected operation replaces the master's data provider operation.
					IFlexServiceOperation changeOperation = fMasterControl.getDataProviderOperation();
					
					if (generateChangeEvent())
						changeOperation = this.getSelectedOperation();
					
					generator = new PropertyControlMapGenerator(changeOperation,fUseSpark);
					
					// If we are not generating change event, pass the selected component instance
					if (!fGenerateChangeEvent)
						generator.setSelectedComponentInstance(selectedComponentInstance);
					
					items.add(generator.generateOutputList(fIsDetailsFormEditable));
					fMasterControlMap = items;
					return items;
				}
		}
		return null;
	}

	public void setServiceEntity(IComplexType entity)
	{
		fEntity = entity;
	}
	
	/**
	 * The service always follows the operation, so setting an operation overwrites any service set
	 * earlier. Both operation and master maps depend on the operation and are cleared.
	 */
	public void setServiceOperation(IFlexServiceOperation op)
	{
		if (fOperation == op)
			return;
		
		fOperation = op;
		if (op != null)
		{
			fService = op.getService();
		}
		else
			fService = null;	
		
		fOperationControlMap = null;
		fMasterControlMap = null;
	}
	
	public String getSelectedCallResult()
	{
		return fSelectedCallResult;
	}

	/**
	 * Equal strings keep the cached call result map; a null value always clears it.
	 */
	public void setSelectedCallResult(String value)
	{
		if ((value != null) && (fSelectedCallResult != null) && fSelectedCallResult.equals(value))
			return;
		
		fSelectedCallResult = value ;
		
		fCallResultMap = null;
			
	}
	
	public boolean getIsCallResultFormEditable()
	{
		return fIsCallResultFormEditable;
	}

	public boolean getIsDataTypeFormEditable()
	{
		return fIsDataTypeFormEditable;
	}

	public boolean getIsDetailsFormEditable(){
		
		return fIsDetailsFormEditable;
	}
	
	public boolean getIsOperationOutputFormEditable()
	{
		return fIsOperationOutputFormEditable;
	}

	/**
	 * Flipping editability after a map was generated rewrites the cached controls in place rather
	 * than regenerating, so user edits to other mappings survive. Assumes the first list is
	 * non-empty and its first entry has a parent.
	 */
	public void setIsCallResultFormEditable(boolean value)
	{
		if (fCallResultMap != null)
		{
			// If editable state is changing, update the text controls
			if (fIsCallResultFormEditable != value)
			{
				List<PropertyControlMapInfo> list = fCallResultMap.get(0);
				PropertyControlMapInfo topParent = list.get(0).getParent();
				topParent.setChildren(list);
				changeTextControls(topParent, value);
			}
		}
		fIsCallResultFormEditable = value;
	}

	public void setIsDataTypeFormEditable(boolean value)
	{
		if (fEntityControlMap != null)
		{
			// If editable state is changing, update the text controls
			if (fIsDataTypeFormEditable != value)
			{
				List<PropertyControlMapInfo> list = fEntityControlMap.get(0);
				PropertyControlMapInfo topParent = list.get(0).getParent();
				topParent.setChildren(list);
				changeTextControls(topParent, value);
			}
		}
		fIsDataTypeFormEditable = value;
	}
	
	/*
	 * Switches the controls between "TextInput" and the read-only "Label" (Spark) or "Text" control
	 */
	private void changeTextControls( PropertyControlMapInfo topParent, boolean value)
	{
		Iterator<PropertyControlMapInfo> iterator = topParent.iterator();
		
		String oldValue = value ? 
		            (fUseSpark ? 
		            		           "Label" :
						           "Text") :  
				   "TextInput";
		
		String newValue = value ?
				 "TextInput" :
				 (fUseSpark ? 
		            		           "Label" :
						           "Text");
		
	    while (iterator.hasNext())
	    	{
		     PropertyControlMapInfo info = iterator.next();
		     if (info.getControlName().equals(oldValue))
		    	 info.setControlType(newValue);
	    	}
	}
	
	public void setIsDetailsFormEditable(boolean value)
	{
		if(fMasterControlMap != null)
		{
		    if (fIsDetailsFormEditable != value)
		    {
		    		List<PropertyControlMapInfo> list = fMasterControlMap.get(0);
			        PropertyControlMapInfo topParent = list.get(0).getParent();
			        topParent.setChildren(list);
			        changeTextControls(topParent, value);
		    }
		}
		fIsDetailsFormEditable = value; 
	}

	
	/**
	 * The output list's position depends on the input/output flags, matching the order
	 * generatePropertyControlMap adds them. With both flags off the index stays 0 and get(0)
	 * throws on the empty map.
	 */
	public void setIsOperationOutputFormEditable(boolean value)
	{
		if (fOperationControlMap != null)
		{
			// If editable state is changing, update the text controls
			if (fIsOperationOutputFormEditable != value)
			{
				List<PropertyControlMapInfo> list;
				PropertyControlMapInfo topParent;
				
				int outputIndex = 0;
				
				// If both are set then the output index = 1
				// If only the output form is set, outputIndex = 0 
				// If the output form is not set then we do not need to 
				//     do anything to the output form, so return
				
				if (fGenerateOperationInputForm && fGenerateOperationOutputForm)
					outputIndex =  1;
				else if (!fGenerateOperationInputForm && fGenerateOperationOutputForm)
					outputIndex =  0;
				else if (!fGenerateOperationOutputForm)
					return;
				
				list = fOperationControlMap.get(outputIndex);
				topParent = (list.get(0)).getParent();
				// A top-level entry without a parent is itself treated as the root whose controls
				// are switched.
				if (topParent != null)
					topParent.setChildren(list); 
				else
					topParent = list.get(0);
			
			    changeTextControls(topParent, value);
			}
		}

		// Stored last, so the old value can be compared above and a later regeneration uses the
		// new one.
		fIsOperationOutputFormEditable = value;
	}

	public boolean generateChangeEvent()
	{
		return fGenerateChangeEvent;
	}

	public void setGenerateChangeEvent(boolean value)
	{
		fGenerateChangeEvent = value;
	}

	/**
	 * Lazily generates the map for the current input type. DATA_TYPE with no entity stays null, so
	 * each call retries generation.
	 */
	public List<List<PropertyControlMapInfo>> getPropertyControlMap()
	{
		switch (fInputType)
		{
			case DATA_TYPE:
				if (fEntityControlMap == null)
					generatePropertyControlMap();
				return fEntityControlMap;

			case SERVICE_OPERATION:
				if (fOperationControlMap == null)
					generatePropertyControlMap();
				return fOperationControlMap;
				
			case EXISTING_CALL_RESULT:
				if (fCallResultMap == null)
					generatePropertyControlMap();
				return fCallResultMap;
			case MASTER_CONTROL:
				if (fMasterControlMap == null)
					generatePropertyControlMap();
				return fMasterControlMap;
		}
		return null;
	}
	
	public IFlexServiceOperation getCallResultOperation()
	{
		return fCallResultOperation;
	}
	
	public void setCallResultOperation(IFlexServiceOperation value)
	{
		fCallResultOperation = value;
	}

	public IConfigurationElement getFormGenerator()
    {
        return formGenerator;
    }

    public void setFormGenerator(IConfigurationElement formGenerator)
    {
        this.formGenerator = formGenerator;
    }

    public IComponentInstance getSelectedComponentInstance()
    {
        return selectedComponentInstance;
    }

    public void setSelectedComponentInstance(IComponentInstance componentInstance)
    {
        this.selectedComponentInstance = componentInstance;
    }

    public void setFormGenerators(Map<String,IConfigurationElement> formGenerators)
    {
        this.formGenerators = formGenerators;
    }

    public Map<String,IConfigurationElement> getFormGenerators()
    {
        return formGenerators;
    }
    
}

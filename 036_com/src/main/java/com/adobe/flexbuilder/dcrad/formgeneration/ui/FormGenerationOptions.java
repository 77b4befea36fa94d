/*
 * Holds the form wizard's state: the input type, the chosen entity, operation, call result or
 * master component, and editable flags for each kind of form. It caches one property-to-control
 * map per input kind. Setters that change a map's source clear that cache, and
 * getPropertyControlMap rebuilds it lazily. The editable setters instead rewrite control types
 * inside an already built map. getPages creates the two wizard pages, and both share this object.
 */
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
 * Container to hold configuration information for generating a data-bound form.
 */
public class FormGenerationOptions implements IFormGenerationOptions
{
	/**
	 * Generators by key, stored for callers; nothing in this class reads it.
	 */
	private Map<String, IConfigurationElement> formGenerators;

	private IComponentInstance selectedComponentInstance = null;
	private IConfigurationElement formGenerator;
	private IComplexType fEntity;
	private IFlexServiceOperation fOperation;
	private MasterComponentInfo fMasterControl;
	private String fSelectedCallResult;
	private boolean fIsOperationOutputFormEditable = true;
	private boolean fIsCallResultFormEditable = true;
	private boolean fIsDataTypeFormEditable = true;
	private boolean fIsDetailsFormEditable = true;
	private boolean fGenerateOperationOutputForm = true;
	private boolean fGenerateOperationInputForm = true;
	private IFlexService fService;
	private IFormGenerationUIOptions.FormInputType fInputType;
	private boolean fGenerateChangeEvent = false;
	/**
	 * Each cached map is a list of forms, each form a list of property entries. Null means the map
	 * must be regenerated on next request.
	 */
	private List<List<PropertyControlMapInfo>> fEntityControlMap;
	private List<List<PropertyControlMapInfo>> fOperationControlMap;
	private List<List<PropertyControlMapInfo>> fCallResultMap;
	private List<List<PropertyControlMapInfo>> fMasterControlMap;
	private IFlexServiceOperation fCallResultOperation;
	/**
	 * Decides the read-only control name: Label with Spark, Text without.
	 */
	private boolean fUseSpark;

	public FormGenerationOptions(boolean useSpark)
	{
		fUseSpark = useSpark;
	}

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

	public void setEntity(IComplexType entity)
	{
		// Identity check, so setting the same entity again keeps the cached map.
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
	 * The operation map's layout depends on both input and output flags, so changing either clears
	 * it.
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

	public IWizardPage[] getPages()
	{
		FormSourceOptionsPage sourceOptionsPage = new FormSourceOptionsPage(this);
		PropertyControlMapPage propControlMapPage = new PropertyControlMapPage(this);
		return new IWizardPage[] { sourceOptionsPage, propControlMapPage };
	}

	@SuppressWarnings("unchecked")
	public List<List<PropertyControlMapInfo>> generatePropertyControlMap()
	{
		PropertyControlMapGenerator generator = null;
		List<List<PropertyControlMapInfo>> items = new LinkedList();
		// The input type must be set first; switching on a null enum throws NullPointerException.
		switch (fInputType)
		{
			case DATA_TYPE:
				if (fEntity != null)
				{
					generator = new PropertyControlMapGenerator(fEntity,fUseSpark);
					items.add(generator.generateList(fIsDataTypeFormEditable));
					fEntityControlMap = items;
					return items;
				}
				// Without an entity nothing is cached, so every getPropertyControlMap call for
				// DATA_TYPE retries and returns null.
				return null;

			case SERVICE_OPERATION:
				// With both forms on, the input list is at index 0 and the output list at index 1.
				// With output only, the output list is at index 0. With both off, the result is an
				// empty list.
				generator = new PropertyControlMapGenerator(fOperation,fUseSpark);
				if (fGenerateOperationInputForm)
				{
					items.add(generator.generateInputList());
				}
				if (fGenerateOperationOutputForm)
					items.add(generator.generateOutputList(fIsOperationOutputFormEditable));
				fOperationControlMap = items;
				return items;

			case EXISTING_CALL_RESULT:
				// The operation is looked up from the selected call result's name on each
				// regeneration.
				IFlexServiceOperation existingOp = DCRADUtility.getOperationForResponder(fSelectedCallResult);
				generator = new PropertyControlMapGenerator(existingOp,fUseSpark);
				items.add(generator.generateOutputList(fIsCallResultFormEditable));
				fCallResultMap = items;
				return items;

			case MASTER_CONTROL:
				IFlexServiceOperation changeOperation = fMasterControl.getDataProviderOperation();
				// With the change event enabled, the selected operation replaces the master's
				// data-provider operation. Otherwise the master's component instance is handed to
				// the generator.
				if (generateChangeEvent())
					changeOperation = getSelectedOperation();
				generator = new PropertyControlMapGenerator(changeOperation,fUseSpark);
				if (!fGenerateChangeEvent)
					generator.setSelectedComponentInstance(getMasterInfo().getComponentInstance());
				items.add(generator.generateOutputList(fIsDetailsFormEditable));
				fMasterControlMap = items;
				return items;
		}
		return null;
	}

	/**
	 * Sets the entity for which to generate the data-bound form.
	 * 
	 * @param entity - a service entity
	 */
	public void setServiceEntity(IComplexType entity)
	{
		// Unlike setEntity, this does no identity check and does not clear the cached entity map.
		fEntity = entity;
	}

	public void setServiceOperation(IFlexServiceOperation op)
	{
		if (fOperation == op)
			return;
		fOperation = op;
		// The service always follows the operation. The master map is cleared too, because the
		// master path may use the selected operation.
		if (op != null)
			fService = op.getService();
		else
			fService = null;
		fOperationControlMap = null;
		fMasterControlMap = null;
	}

	public String getSelectedCallResult()
	{
		return fSelectedCallResult;
	}

	public void setSelectedCallResult(String value)

	{
		// Equal non-null values keep the cache; a null value always resets it.
		if (value != null && fSelectedCallResult != null && fSelectedCallResult.equals(value))
			return;
		fSelectedCallResult = value;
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

	public boolean getIsDetailsFormEditable()
	{
		return fIsDetailsFormEditable;
	}

	public boolean getIsOperationOutputFormEditable()
	{
		return fIsOperationOutputFormEditable;
	}

	public void setIsCallResultFormEditable(boolean value)
	{
		// Instead of regenerating, the cached map's controls are flipped in place. The first
		// entry's parent serves as root, and the list is reattached as its children before
		// rewriting. This needs a non-empty first list.
		if (fCallResultMap != null && fIsCallResultFormEditable != value)
		{
			List<PropertyControlMapInfo> list = fCallResultMap.get(0);
			;
			PropertyControlMapInfo topParent = list.get(0).getParent();
			topParent.setChildren(list);
			changeTextControls(topParent, value);
		}
		fIsCallResultFormEditable = value;
	}

	public void setIsDataTypeFormEditable(boolean value)
	{
		if (fEntityControlMap != null && fIsDataTypeFormEditable != value)
		{
			List<PropertyControlMapInfo> list = fEntityControlMap.get(0);
			PropertyControlMapInfo topParent = list.get(0).getParent();
			topParent.setChildren(list);
			changeTextControls(topParent, value);
		}
		fIsDataTypeFormEditable = value;
	}

	private void changeTextControls(PropertyControlMapInfo topParent, boolean value)
	{
		Iterator<PropertyControlMapInfo> iterator = topParent.iterator();
		// For example, value true with Spark turns Label controls into TextInput, and value false
		// without Spark turns TextInput into Text. Entries whose control name differs are left
		// unchanged.
		String oldValue = value ? (fUseSpark ? "Label" : "Text") : "TextInput";
		String newValue = value ? "TextInput" : fUseSpark ?"Label": "Text";
		while (iterator.hasNext())
		{
			PropertyControlMapInfo info = iterator.next();
			if (info.getControlName().equals(oldValue))
			{
				info.setControlType(newValue);
			}
		}
	}

	public void setIsDetailsFormEditable(boolean value)
	{
		if (fMasterControlMap != null && fIsDetailsFormEditable != value)
		{
			List<PropertyControlMapInfo> list = fMasterControlMap.get(0);
			;
			PropertyControlMapInfo topParent = list.get(0).getParent();
			topParent.setChildren(list);
			changeTextControls(topParent, value);
		}
		fIsDetailsFormEditable = value;
	}

	public void setIsOperationOutputFormEditable(boolean value)
	{
		if (fOperationControlMap != null && fIsOperationOutputFormEditable != value)
		{
			// The output list's index follows the layout built in generatePropertyControlMap: 1
			// when both forms exist, 0 when only output exists.
			int outputIndex = 0;
			if (fGenerateOperationInputForm && fGenerateOperationOutputForm)
			{
				outputIndex = 1;
			}
			else if (!fGenerateOperationInputForm && fGenerateOperationOutputForm)
			{
				outputIndex = 0;
			}
			else if (!fGenerateOperationOutputForm)
			{
				// With no output form there is nothing to rewrite, and the method returns before
				// storing the new flag.
				return;
			}
			List<PropertyControlMapInfo> list = fOperationControlMap.get(outputIndex);
			PropertyControlMapInfo topParent = list.get(0).getParent();
			// Output entries may have no parent; in that case the first entry itself is used as
			// the root.
			if (topParent != null)
				topParent.setChildren(list);
			else
				topParent = list.get(0);
			changeTextControls(topParent, value);
		}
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

	public List<List<PropertyControlMapInfo>> getPropertyControlMap()
	{
		// Builds the map for the current input type only if its cache is empty, then returns the
		// cache. That cache may still be null, for example for DATA_TYPE with no entity.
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

	public void setFormGenerators(Map<String, IConfigurationElement> formGenerators)
	{
		this.formGenerators = formGenerators;
	}

	public Map<String, IConfigurationElement> getFormGenerators()
	{
		return formGenerators;
	}
}

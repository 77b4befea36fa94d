/*
 * Read-only view of the form generation choices. It covers which input the form is built from, the
 * chosen entity, service, operation, master component, call result and component instance, the
 * editable and generate flags, and the selected generator element. The property-to-control mapping
 * comes back as a list of lists of PropertyControlMapInfo.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.extensions.MasterComponentInfo;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * UI Parameters for Form Generation.
 */
public interface IFormGenerationUIOptions
{

	/**
	 * The four sources a form can be built from; getInputType reports which one is chosen.
	 */
	public enum FormInputType
	{
		DATA_TYPE, SERVICE_OPERATION, EXISTING_CALL_RESULT, MASTER_CONTROL
	};

	FormInputType getInputType();

	boolean getIsDataTypeFormEditable();

	boolean getIsOperationOutputFormEditable();

	boolean getGenerateOperationOutputForm();

	boolean getGenerateOperationInputForm();

	IComplexType getSelectedEntity();

	IFlexServiceOperation getSelectedOperation();

	IFlexService getSelectedService();

	MasterComponentInfo getMasterInfo();

	boolean getIsDetailsFormEditable();

	/**
	 * Shares its list-of-lists return type with getPropertyControlMap below.
	 */
	List<List<PropertyControlMapInfo>> generatePropertyControlMap();

	List<List<PropertyControlMapInfo>> getPropertyControlMap();

	public String getSelectedCallResult();

	boolean getIsCallResultFormEditable();

	IFlexServiceOperation getCallResultOperation();

	boolean generateChangeEvent();

	IConfigurationElement getFormGenerator();
	
	IComponentInstance getSelectedComponentInstance();
}

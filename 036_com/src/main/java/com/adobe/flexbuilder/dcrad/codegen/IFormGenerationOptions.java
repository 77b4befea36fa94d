/*
 * Adds write access to the form generation options read through IFormGenerationUIOptions. It has
 * setters for the input kind, entity, service, operation, master component, call result, selected
 * component instance, and the editable and generate flags. It also supplies the wizard pages, the
 * chosen generator, and a string-keyed map of available generators.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.extensions.MasterComponentInfo;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.wizard.IWizardPage;

public interface IFormGenerationOptions extends IFormGenerationUIOptions {

	void setInputType(FormInputType inputType);

	void setIsDataTypeFormEditable(boolean isEditable);

	void setEntity(IComplexType entity);

	void setIsOperationOutputFormEditable(boolean isEditable);

	void setGenerateOperationOutputForm(boolean generate);

	void setGenerateOperationInputForm(boolean generate);

	void setServiceOperation(IFlexServiceOperation operation);

	void setFlexService(IFlexService service);

	void setFormGenerator(IConfigurationElement generator);

	void setMasterInfo(MasterComponentInfo inputComponent);

	void setIsDetailsFormEditable(boolean isDetailsFormEditable);

	IWizardPage[] getPages();

	/**
	 * Stores the path string that is read back through getSelectedCallResult.
	 */
	void setSelectedCallResult(String resultPath);

	void setIsCallResultFormEditable(boolean isCallResultFormEditable);

	/**
	 * Its getter in IFormGenerationUIOptions is generateChangeEvent, which has no get prefix.
	 */
	public void setGenerateChangeEvent(boolean generateChangeEvent);

	void setCallResultOperation(
			IFlexServiceOperation callResultOperation);

	void setSelectedComponentInstance(IComponentInstance selectedComponentInstance);
	
	/**
	 * Pairs with getFormGenerators below, while setFormGenerator sets the single element that
	 * getFormGenerator reads.
	 */
	void setFormGenerators(Map<String, IConfigurationElement> formGenerators);
	
	public Map<String, IConfigurationElement> getFormGenerators();
}

/*
 * Implements the form-generator contract by creating a fresh FormCodeGenerator on each call,
 * giving it the stored parent, and dispatching on the options' input type. setFormParent must come
 * first, or the generator receives a null parent.
 */
package com.adobe.flexbuilder.dcrad.formgeneration.ui;

import com.adobe.flexbuilder.dcrad.codegen.FormCodeGenerator;
import com.adobe.flexbuilder.dcrad.codegen.IFormGenerationUIOptions;
import com.adobe.flexbuilder.dcrad.extensions.IFormGenerator;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContentHolder;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;

public class FlexFormGenerator implements IFormGenerator
{
	private IInstanceHolder parent = null;
	
	public void generateForm(IFormGenerationUIOptions options)
	{
		FormCodeGenerator codeGenerator = new FormCodeGenerator();
		codeGenerator.setFormParent(parent);
		// When master info is present, its component is the target and the selected component
		// instance is ignored.
		IComponentInstance formComponent = (options.getMasterInfo() != null) ? options.getMasterInfo().getComponentInstance()
				: options.getSelectedComponentInstance();
		// Only a content holder can host the generated fields; any other component is dropped and
		// null is passed on.
		if (!(formComponent instanceof IContentHolder))
			formComponent = null;
		if (options.getInputType() == IFormGenerationUIOptions.FormInputType.DATA_TYPE)
		{
			codeGenerator.setEditableForm(options.getIsDataTypeFormEditable());
			codeGenerator.generateFormForEntity(options, formComponent);
		}
		else if (options.getInputType() == IFormGenerationUIOptions.FormInputType.SERVICE_OPERATION)
		{
			codeGenerator.setEditableForm(options.getIsOperationOutputFormEditable());
			codeGenerator.generateFormForOperation(options, formComponent);
		}
		else if (options.getInputType() == IFormGenerationUIOptions.FormInputType.EXISTING_CALL_RESULT)
		{
			// This path and the details path below do not set the editable flag on the code
			// generator.
			codeGenerator.generateFormForExistingCallResult(options, formComponent);
		}
		else if (options.getInputType() == IFormGenerationUIOptions.FormInputType.MASTER_CONTROL)
		{
			// The details form receives only the options, not the target component chosen above.
			codeGenerator.generateDetailsForm(options);
		}
		else
		{
			// An unknown input type only trips an assertion; with assertions disabled the call
			// generates nothing.
			assert (false);
		}
	}

	public void setFormParent(IInstanceHolder parent)
	{
		this.parent = parent;
	}
}

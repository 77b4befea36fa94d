/*
 * Contract for form generators: the caller supplies the instance holder that will receive the
 * form, then asks for generation from the wizard options.
 */
package com.adobe.flexbuilder.dcrad.extensions;

import com.adobe.flexbuilder.dcrad.codegen.IFormGenerationUIOptions;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;

public interface IFormGenerator
{
	public void setFormParent(IInstanceHolder formParent);
	
	/**
	 * Generates the data-bound form.
	 */
	public void generateForm(IFormGenerationUIOptions options);
}

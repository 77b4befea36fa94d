/*
 * Gives the font walk access to project models: a base model for a file, the stateful model over
 * it, and saving a model back. FontMapManager supplies DefaultHostModelUtils by default.
 */
package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public interface IHostModelUtils
{
	IBaseMXMLModel getBaseModelForProjectFile(IFile file);

	IStatefulMXMLModel getStatefulModel(IBaseMXMLModel baseModel);

	void saveModelForProjectFile(IMXMLModel model) throws CoreException, ModelEditException;
}

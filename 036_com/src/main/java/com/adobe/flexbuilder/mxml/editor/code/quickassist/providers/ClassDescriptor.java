/*
 * Maps property names of one component class to the signature of the function that such a property
 * expects. getFunctionElement turns a stored FunctionInfo into a function template element whose
 * arguments and return type are filled in, ready for the caller to name and place.
 */
package com.adobe.flexbuilder.mxml.editor.code.quickassist.providers;

import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.internal.ArgumentElement;

import java.util.HashMap;
import java.util.Map;

public class ClassDescriptor implements IClassDescriptor{

	private Map<String, FunctionInfo> fPropertyDescriptionMap;
	
	public ClassDescriptor()
	{
		fPropertyDescriptionMap = new HashMap<String, FunctionInfo>();		
	}
	
	@Override
	public IFunctionTemplateElement getFunctionElement(IASModel model, String propertyName) {
		// A property with no entry returns null here, so callers check isValidProperty first.
		FunctionInfo functionInfo = fPropertyDescriptionMap.get(propertyName);
		IFunctionTemplateElement element = 
			model.createFunctionTemplateElement("com.adobe.flexide.as.core.codetemplates.generated.function");
		// Arguments are added in the order in which the descriptor file listed them.
		for (FunctionInfo.ParameterType param : functionInfo.getParameters())
		{
			ArgumentElement argument = 
				new ArgumentElement(param.getName(), param.getType(), null);
			argument.setDefaultValue(param.getDefaultValue());
			element.addArgument(argument);			
		}
		element.setReturnType(functionInfo.getReturnType());		
		return element;
	}

	@Override
	public boolean isValidProperty(String propertyName) {
		return fPropertyDescriptionMap.containsKey(propertyName);
	}

	public void addPropertyDescription(String propertyName, FunctionInfo functionInfo)
	{
		fPropertyDescriptionMap.put(propertyName, functionInfo);
	}	
}

/*
 * Holds the signature read from the descriptor file for one property: an ordered list of
 * parameters, each with a name, a type and an optional default value, plus a return type.
 * ClassDescriptorManager fills it in, and ClassDescriptor reads it to build function template
 * elements.
 */
package com.adobe.flexbuilder.mxml.editor.code.quickassist.providers;

import java.util.ArrayList;
import java.util.List;

public class FunctionInfo {

	public static class ParameterType
	{
		public ParameterType(String name, String type, String defaultValue)
		{
			fName = name;
			fType = type;
			fDefaultValue = defaultValue; 
		}
		private String fName;
		
		private String fType;
		
		/**
		 * Null when the descriptor gave no defaultValue attribute.
		 */
		private String fDefaultValue;

		public String getName() {
			return fName;
		}

		public void setName(String name) {
			fName = name;
		}

		public String getType() {
			return fType;
		}

		public void setType(String type) {
			fType = type;
		}

		public String getDefaultValue() {
			return fDefaultValue;
		}

		public void setDefaultValue(String fDefaultValue) {
			this.fDefaultValue = fDefaultValue;
		}
		
		
	}
	
	/**
	 * Null when the property had no returnType element.
	 */
	private String fReturnType;
	
	private List<ParameterType> fParameters;
	
	public FunctionInfo()
	{
		fParameters = new ArrayList<ParameterType>();
	}
	public void setReturnType(String type) {
		fReturnType = type;
	}

	public String getReturnType() {
		return fReturnType;
	}

	public void addParameter(String name, String type, String defaultValue)
	{
		fParameters.add(new ParameterType(name, type, defaultValue));
	}
	
	public List<ParameterType> getParameters()
	{
		// Returns the list itself, so callers see later additions and can change it.
		return fParameters;
	}
}

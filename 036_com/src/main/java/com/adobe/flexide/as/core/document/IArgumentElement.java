package com.adobe.flexide.as.core.document;

import org.apache.flex.compiler.definitions.ITypeDefinition;

/**
 * An argument's type is given either as an IType or as a user-typed string.
 */
public interface IArgumentElement {
	public String getName();

	public void setName(String name);
	
	public ITypeDefinition getType();

	public void setType(ITypeDefinition type);
	
	public String getUserType();

	public void setUserType(String userType);
	
	/**
	 * Returns whether the REST syntax should be used for the arguments
	 * @return
	 */
	public boolean getIsRESTStyle();
	
	/**
	 * Sets the argument to use REST style syntax
	 * @param restStyle
	 */
	public void setIsRESTStyle(boolean restStyle);
	
	/**
	 * Returns the default value for this argument
	 * @return
	 */
	public String getDefaultValue();
	
	/**
	 * Sets the default value for this argument
	 * @param defaultValue
	 */
	public void setDefaultValue(String defaultValue);
}

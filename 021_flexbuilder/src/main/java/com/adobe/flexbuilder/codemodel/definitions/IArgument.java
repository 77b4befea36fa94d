package com.adobe.flexbuilder.codemodel.definitions;

/**
 * A parameter of a function.
 */
public interface IArgument extends IVariable
{
	/**
	 * @return the text of the default value, or null if the parameter has none
	 */
	public String getDefaultValue();

	/**
	 * @return true for the "...rest" parameter
	 */
	public boolean isRest();
}

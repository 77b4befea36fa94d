package com.adobe.flexbuilder.codemodel.definitions;

/**
 * A definition that opens a scope of its own (class, interface, function, package).
 */
public interface IScopedDefinition extends IDefinition
{
	/**
	 * @return the scope holding the definitions declared inside this one
	 */
	public IASScope getScope();
}

package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

/**
 * A definition that opens a scope of its own (class, interface, function, package).
 */
public interface IScopedDefinition extends IDefinition
{
	/**
	 * @return the scope holding the definitions declared inside this one
	 */
	/**
	 * @return the node holding the definition's members; its scope holds their definitions
	 */
	public IScopedNode getScope();
}

package com.adobe.flexbuilder.codemodel.definitions;

import org.apache.flex.compiler.definitions.IDefinition;

/**
 * Anything (a search match, an outline item, a tag) that stands for a code model definition.
 */
public interface IDefinitionProvider
{
	/**
	 * @return the definition, or null if there is none
	 */
	public IDefinition getDefinition();
}

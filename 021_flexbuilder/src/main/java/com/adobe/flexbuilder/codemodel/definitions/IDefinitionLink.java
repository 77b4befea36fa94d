package com.adobe.flexbuilder.codemodel.definitions;

/**
 * A compact reference to a code model definition that outlives the tree the definition came
 * from: when the file is parsed again, the link finds the definition that replaced it.
 */
public interface IDefinitionLink
{
	/**
	 * Resolves and returns the definition this link refers to.
	 * 
	 * @return the definition, or null if it cannot be found any more
	 */
	public IDefinition resolveLink();

	/**
	 * @return true if the definition the link holds is still the current one, so that
	 * resolveLink does not have to look it up again
	 */
	public boolean isCurrent();
}

package com.adobe.flexbuilder.editors.actionscript.contentassist;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;

/**
 * Interface for a filter for definitions-- You can accept the given definition, or not.
 */
public interface IDefinitionFilter
{
	/**
	 * Return true to keep the definition. Every filter in a CompoundDefinitionFilter must accept
	 * it.
	 */
	public boolean accept(IDefinition definition);
}

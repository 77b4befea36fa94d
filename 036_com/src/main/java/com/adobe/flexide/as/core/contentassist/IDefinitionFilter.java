package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;

/**
 * Return true to keep a definition. CompoundDefinitionFilter keeps only definitions that every
 * filter accepts.
 */
public interface IDefinitionFilter {
	
	public boolean accept(IDefinition iDefinition);

}

/*
 * A single predicate that CompoundDefinitionFilter combines with others.
 */
package com.adobe.flexide.as.core.contentassist;

import org.apache.flex.compiler.definitions.IDefinition;

public interface IDefinitionFilter {
	
	public boolean accept(IDefinition iDefinition);

}

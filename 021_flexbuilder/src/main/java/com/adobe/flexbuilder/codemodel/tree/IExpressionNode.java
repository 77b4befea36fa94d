package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;

/**
 * An expression node that can resolve to the definition it refers to.
 */
public interface IExpressionNode extends IASNode
{
	public IDefinition getDefinition();

	/**
	 * @return the definition the expression resolves to, resolved through the given cache
	 */
	public IDefinition getDefinition(ASDefinitionCache cache);
}

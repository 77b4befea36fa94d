package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;

/**
 * An expression node that can resolve to the definition it refers to.
 */
public interface IExpressionNode extends IASNode
{
	public IDefinition getDefinition();
}

package com.adobe.flexbuilder.codemodel.tree;

/**
 * A return statement.
 */
public interface IReturnStatementNode extends IASNode
{
	/**
	 * @return the returned expression, or null for a plain "return"
	 */
	public IExpressionNode getReturnExpression();
}

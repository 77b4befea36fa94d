package com.adobe.flexbuilder.codemodel.tree;

/**
 * An index access "a[i]".
 */
public interface IArrayIndexExpressionNode extends IExpressionNode
{
	/**
	 * @return the expression being indexed
	 */
	public IExpressionNode getArrayNode();

	/**
	 * @return the index expression
	 */
	public IExpressionNode getIndexNode();
}

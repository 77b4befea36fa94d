package com.adobe.flexbuilder.codemodel.tree;

/**
 * A parameterized type expression, as Vector.&lt;String&gt;.
 */
public interface ITypedExpressionNode extends IIdentifierNode
{
	/**
	 * @return the expression naming the element type
	 */
	public IExpressionNode getType();
}

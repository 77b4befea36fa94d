package com.adobe.flexbuilder.codemodel.tree;

/**
 * A literal value: number, string, boolean, null, array, object, XML or regular expression.
 */
public interface ILiteralNode extends IExpressionNode
{
	/**
	 * @return the literal as written (strings with their quotes)
	 */
	public String getValue();

	/**
	 * @return the name of the literal's type, such as "String" or "Number"
	 */
	public String getType();
}

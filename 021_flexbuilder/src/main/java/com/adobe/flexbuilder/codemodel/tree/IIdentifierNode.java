package com.adobe.flexbuilder.codemodel.tree;

/**
 * An identifier in an expression: a plain name, or a name written with its package.
 */
public interface IIdentifierNode extends IExpressionNode
{
	/**
	 * How an identifier is written.
	 */
	public static enum IdentifierType
	{
		/**
		 * A plain name, such as "Button".
		 */
		NAME,
		/**
		 * A name qualified by a namespace, such as "ns::foo".
		 */
		QUALIFIED_NAME,
		/**
		 * A name written with its package, such as "mx.controls.Button".
		 */
		FULLY_QUALIFIED_NAME
	}

	/**
	 * @return the name as written
	 */
	public String getName();

	/**
	 * @return how the name is written
	 */
	public IdentifierType getIdentifierType();
}

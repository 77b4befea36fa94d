package com.adobe.flexbuilder.codemodel.tree;

/**
 * A statement that has a body of statements (if, while, for, try, with, switch...).
 */
public interface IStatementNode extends IASNode
{
	/**
	 * @return the body of the statement
	 */
	public IASNode getContents();
}

package com.adobe.flexbuilder.codemodel.tree;

/**
 * A for, for-in or for-each loop.
 */
public interface IForLoopNode extends IStatementNode
{
	/**
	 * @return the parts of the loop header: initializer, condition and step, or the "x in y"
	 * expression
	 */
	public IExpressionNode[] getConditionalStatements();
}

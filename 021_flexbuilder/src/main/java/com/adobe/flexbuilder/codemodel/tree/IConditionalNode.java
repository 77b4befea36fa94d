package com.adobe.flexbuilder.codemodel.tree;

/**
 * A statement that runs its body depending on a condition (if, else if, while, case).
 */
public interface IConditionalNode extends IStatementNode
{
	/**
	 * @return the condition
	 */
	public IExpressionNode getConditional();
}

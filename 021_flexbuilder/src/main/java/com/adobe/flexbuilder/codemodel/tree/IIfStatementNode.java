package com.adobe.flexbuilder.codemodel.tree;

/**
 * An if statement with its else-if and else branches.
 */
public interface IIfStatementNode extends IConditionalNode
{
	/**
	 * @return the else-if branches, in source order
	 */
	public IConditionalNode[] getElseIfStatements();

	/**
	 * @return the else branch, or null
	 */
	public ITerminalConditionNode getElseStatement();
}

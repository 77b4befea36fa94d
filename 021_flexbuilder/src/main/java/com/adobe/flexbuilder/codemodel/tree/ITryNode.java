package com.adobe.flexbuilder.codemodel.tree;

/**
 * A try statement with its catch and finally clauses.
 */
public interface ITryNode extends IStatementNode
{
	/**
	 * @return the catch clauses, in source order
	 */
	public ICatchNode[] getCatchNodes();

	/**
	 * @return the finally clause, or null
	 */
	public ITerminalConditionNode getFinallyClause();
}

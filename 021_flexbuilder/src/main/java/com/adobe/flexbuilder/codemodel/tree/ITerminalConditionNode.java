package com.adobe.flexbuilder.codemodel.tree;

/**
 * A branch without a condition of its own: else, default or finally.
 */
public interface ITerminalConditionNode extends IStatementNode
{
	/**
	 * The kinds of terminal branches.
	 */
	public static enum TerminalKind
	{
		/**
		 * ELSE closes an if, DEFAULT a switch and FINALLY a try.
		 */
		ELSE,
		DEFAULT,
		FINALLY
	}

	/**
	 * @return which kind of branch this is
	 */
	public TerminalKind getKind();
}

package com.adobe.flexbuilder.codemodel.tree;

/**
 * A while or do-while loop.
 */
public interface IWhileLoopNode extends IConditionalNode
{
	/**
	 * The kinds of while loops.
	 */
	public static enum WhileLoopKind
	{
		/**
		 * WHILE tests the condition before each pass; DO runs the body once before the first test.
		 */
		WHILE,
		DO
	}

	/**
	 * @return whether the condition comes first (while) or last (do)
	 */
	public WhileLoopKind getKind();
}

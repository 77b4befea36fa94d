package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;

/**
 * Node for representing assignment expressions like foo = bar.
 */
public class AssignmentExpressionNode extends OperatorExpressionNode
{
	/**
	 * Creates a new AssignmentExpressionNode by calling the super constructor with the left expression and a token for
	 * the operator, then setting the expression for the right side of this node.
	 */
	public AssignmentExpressionNode(ExpressionNode left, ASToken operator, ExpressionNode right)
	{
		super(left, operator);
		// The superclass takes only the left side and the operator; the right side is attached
		// afterwards.
		setRight(right);
	}
}

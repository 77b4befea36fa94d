package com.adobe.flexbuilder.codemodel.internal.tree;

import antlr.Token;

import org.apache.flex.compiler.parsing.IASToken;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IConditionalNode;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;

/**
 * A statement whose body runs depending on a condition: else-if and case branches, and the base
 * of if and while statements. The condition comes before the body.
 */
public class ConditionalNode extends BaseStatementNode implements IConditionalNode
{
	/**
	 * The condition.
	 */
	protected ExpressionNode fConditionalNode;

	/**
	 * @param keyword the keyword starting the statement, or null
	 */
	public ConditionalNode(IASToken keyword)
	{
		super();
		if (keyword instanceof Token)
		{
			startBefore((Token)keyword);
		}
	}

	public void setConditionalExpression(ExpressionNode conditionalExpression)
	{
		fConditionalNode = conditionalExpression;
	}

	public IExpressionNode getConditional()
	{
		return fConditionalNode;
	}

	protected int getInitialChildCount()
	{
		return 2;
	}

	protected void setChildren()
	{
		addChildInOrder(fConditionalNode);
		addChildInOrder(fContentsNode);
	}

	protected String getLabelForChild(IASNode child)
	{
		if (child == fConditionalNode)
		{
			return "condition"; //$NON-NLS-1$
		}
		return super.getLabelForChild(child);
	}
}

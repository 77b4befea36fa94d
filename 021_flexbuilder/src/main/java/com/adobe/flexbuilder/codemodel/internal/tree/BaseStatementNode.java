package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IStatementNode;

/**
 * Base class of the statements that have a body (if, while, try, catch, else, finally...). The
 * body is a block made with the statement and listed as its part.
 */
public abstract class BaseStatementNode extends ContainerNode implements IStatementNode
{
	/**
	 * The body of the statement.
	 */
	protected BlockNode fContentsNode;

	public BaseStatementNode()
	{
		super();
		fContentsNode = new BlockNode();
	}

	public BlockNode getContentsNode()
	{
		return fContentsNode;
	}

	public IASNode getContents()
	{
		return fContentsNode;
	}

	protected int getInitialChildCount()
	{
		return 1;
	}

	protected void setChildren()
	{
		addChildInOrder(fContentsNode);
	}

	protected String getLabelForChild(IASNode child)
	{
		if (child == fContentsNode)
		{
			return "contents"; //$NON-NLS-1$
		}
		return super.getLabelForChild(child);
	}
}

package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

/**
 * With nodes define a nested scope within which identifiers
 * either free-floating or fully dot-qualified match the relevant
 * element in the definition of the target object by name
 *
 */
public class WithNode
	extends NodeBase
{
	/** The target of the 'with' block's invocation */
	protected ExpressionNode	fTargetNode;
	
	/** Our contents block */
	protected BlockNode fContentsNode;
	
	/**
	 * Constructor
	 * @param targetNode the target expression for the with block
	 */
	public WithNode(ExpressionNode targetNode)
	{
		fTargetNode = targetNode;
		// Every with node owns its own contents block from construction.
		fContentsNode = new BlockNode();
	}
	
	/**
	 * @return our contents node
	 */
	public BlockNode getContentsNode()
	{
		return fContentsNode;
	}
	
	/**
	 * @return the target
	 */
	public ExpressionNode getTargetNode()
	{
		return fTargetNode;
	}
	
	/** 
	 * @return the default number of children
	 */
	protected int getInitialChildCount()
	{
		return 2;
	}
	
	/**
     * Set up our children
     */
	protected void setChildren()
	{
		// The target comes before the contents, matching source order.
		addChildInOrder(fTargetNode);
		addChildInOrder(fContentsNode);
	}
	
	/**
	 * @return a string name for this child
	 * @param child the said child, which must not be null
	 * @return the name
	 */
	protected String getLabelForChild(IASNode child)
	{
		if (child == fContentsNode)
			return "Contents";
		if (child == fTargetNode)
			return "Target";
		return super.getLabelForChild(child);
	}

	/**
	 * Add appropriate symbols to the scope
	 * @param scope to which the symbols will be added
	 */
	protected void populateScope(ASScope scope)
	{
		// Only the contents block is populated, into its own scope. The enclosing scope passed in
		// gets nothing, and the base class is not called.
		if (fContentsNode != null)
		{
			fContentsNode.populateScope(fContentsNode.getASScope());
		}
	}
}

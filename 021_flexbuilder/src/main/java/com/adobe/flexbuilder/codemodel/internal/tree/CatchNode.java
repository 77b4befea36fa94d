package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

/**
 * CatchNode is used for representing catch block that are part of a try statement. A catch block contains an
 * argument and a block of statements.
 */
public class CatchNode extends NodeBase
{
	/**
	 * The argument of this catch node. This argument represents the definition for the variable that is "caught".
	 */
	protected ArgumentNode fArgumentNode;
	
	/**
	 * The contents of this catch statement.
	 */
	protected BlockNode fContentsNode;

	/**
	 * Creates a new CatchNode with the given argument and an empty block of contents.
	 */
	public CatchNode(ArgumentNode argumentNode)
	{
		fArgumentNode = argumentNode;
		fContentsNode = new BlockNode();
	}

	/**
	 * Returns the contents of this catch statement.
     * @return The contents of this catch statement.
	 */
	public BlockNode getContentsNode()
	{
		return fContentsNode;
	}
	
	//
	// Initialization
	//

	/**
	 *	{@inheritDoc}
	 */
	protected int getInitialChildCount()
	{
		return 2;
	}

	/**
	 *	{@inheritDoc}
	 */
	protected void setChildren()
	{
		addChildInOrder(fArgumentNode);
		addChildInOrder(fContentsNode);
	}

	/**
	 *	{@inheritDoc}
	 */
	protected String getLabelForChild(IASNode child)
	{
		if( child == fContentsNode )
			return "Contents";

		if( child == fArgumentNode )
			return "Argument";
		
		return super.getLabelForChild(child);
	}

	/**
	 *	{@inheritDoc}
	 */
	protected void populateScope(ASScope localScope)
	{
		if( fContentsNode != null )
		{
			// The block is filled first, and then the caught variable is added to the same block
			// scope, so it is visible only inside the catch body.
			fContentsNode.populateScope(fContentsNode.getASScope());
			fContentsNode.getASScope().addDefinition(fArgumentNode);
		}
	}
}

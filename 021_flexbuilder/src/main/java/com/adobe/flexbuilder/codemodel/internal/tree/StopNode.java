package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;

/**
 * A node representing a stop directive
 */
public class StopNode extends NodeBase
{
	/**
	 * Constructor
	 * @param stopDirectiveToken the token representing the stop directive itself
	 */
	public StopNode(ASToken stopDirectiveToken)
	{
		// This node covers exactly the span of the stop directive token.
		span(stopDirectiveToken);
	}
	
	/** 
	 * @return the default number of children
	 */
	protected int getInitialChildCount()
	{
		// A stop directive has no children.
		return 0;
	}
}

/*
 * Models a try statement whose children are kept in order: the body container first, then catch
 * clauses and any finally clause as they are added. Callers append catch nodes with addCatchClause
 * and the finally terminal with addFinallyBlock. getCatchNodes and getFinallyClause find them
 * again by scanning the child list by type.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import antlr.Token;

import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import org.apache.flex.compiler.parsing.IASToken;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.ICatchNode;
import com.adobe.flexbuilder.codemodel.tree.ITerminalConditionNode;
import com.adobe.flexbuilder.codemodel.tree.ITryNode;

import java.util.ArrayList;

public class TryNode extends BaseStatementNode implements ITryNode
{
	public TryNode(IASToken keyword)
	{
		super();
		// Adding the body container here, before any add call, fixes it as the first child, ahead
		// of every catch and finally node.
		startBefore((Token) keyword);
		// go ahead and add the child element to hold
		// the try body, so that it comes out ahead
		// of the catch clauses
		addChild(fContentsNode);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.tree.ITryNode#getCatchNodes()
	 */
	public ICatchNode[] getCatchNodes()
	{
		// Keeps only the catch children, in their original order; if there are none, the result is
		// an empty array rather than null.
		IASNode[] children = getChildren();
		ArrayList<ICatchNode> retVal = new ArrayList<ICatchNode>(children.length);
		
		for(int i = 0; i < children.length; i++)
		{
			if(children[i] instanceof ICatchNode)
				retVal.add((ICatchNode)children[i]);
		}
		
		return retVal.toArray(new ICatchNode[0]);
	}

	public void addCatchClause(CatchNode node)
	{
		addItem(node);
	}

	/**
	 * Left empty because the constructor and the add methods already build the child list in
	 * order; rebuilding it here would change that order.
	 */
	@Override
	protected void setChildren()
	{
		// do nothing here
	}

	public void addFinallyBlock(TerminalNode node)
	{
		addItem(node);
	}
	
	@Override
	public void populateScope(ASScope scope)
	{
		super.populateScope(scope);
	}

	public ITerminalConditionNode getFinallyClause()
	{
		IASNode[] children = getChildren();
		
		// Scans from the end and returns the last terminal child, which is where addFinallyBlock
		// puts it when it is called after the catches; returns null when no terminal child exists.
		for(int i = children.length - 1; i >= 0; i--)
		{
			if(children[i] instanceof ITerminalConditionNode)
				return (ITerminalConditionNode)children[i];
		}
		
		return null;
	}

}

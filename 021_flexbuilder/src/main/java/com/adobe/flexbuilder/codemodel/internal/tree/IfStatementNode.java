/*
 * Models an if statement whose condition and body become its children when the condition is set.
 * The else-if and else accessors find the other branches by scanning the child list by node type.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import org.apache.flex.compiler.parsing.IASToken;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IConditionalNode;
import com.adobe.flexbuilder.codemodel.tree.IIfStatementNode;
import com.adobe.flexbuilder.codemodel.tree.ITerminalConditionNode;

import java.util.ArrayList;

/**
 * IfStatementNode represents an 'if' statement.
 */
public class IfStatementNode extends ConditionalNode implements IIfStatementNode
{
    public IfStatementNode(IASToken keyword)
    {
        super(keyword);
    }

    /**
     * Collects, in child order, every child implementing IConditionalNode. It returns an empty
     * array, not null, when none match.
     */
    public IConditionalNode[] getElseIfStatements()
    {
        IASNode[] children = getChildren();
        ArrayList<IConditionalNode> retVal = new ArrayList<IConditionalNode>(
                children.length);

        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof IConditionalNode)
                retVal.add((IConditionalNode) children[i]);
        }

        return retVal.toArray(new IConditionalNode[0]);
    }

    @Override
    protected void setChildren()
    {
        // nothing required, conditional sets for us
    }

    @Override
    public void setConditionalExpression(ExpressionNode conditionalExpression)
    {
        super.setConditionalExpression(conditionalExpression);
        // The condition is added before the body, so it precedes the body in the child list.
        addChild(fConditionalNode);
        addChild(fContentsNode);
    }

    public ITerminalConditionNode getElseStatement()
    {
        IASNode[] children = this.getChildren();
        // Scans from the last child backwards, so the last terminal-condition child is the one
        // returned; null means there is no else branch.
        for (int i = children.length - 1; i >= 0; i--)
        {
            if (children[i] instanceof ITerminalConditionNode)
                return (ITerminalConditionNode) children[i];
        }

        return null;
    }
}

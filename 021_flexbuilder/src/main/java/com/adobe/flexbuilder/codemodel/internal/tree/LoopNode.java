/*
 * Block node for a loop with two children in order, the header statements and the body, each
 * filled into a different scope.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

public class LoopNode extends BlockNode
{
    protected ContainerNode fHeaderStatementsNode = new ContainerNode();
    protected BlockNode fContentsNode = new BlockNode();
    
    public ContainerNode getHeaderStatements() { return fHeaderStatementsNode; }

    public BlockNode getContents() { return fContentsNode; }
    
    protected int getInitialChildCount()
    {
        return 2;
    }

    protected void setChildren()
    {
        addChildInOrder(fHeaderStatementsNode);
        addChildInOrder(fContentsNode);
    }
    
    protected String getLabelForChild(IASNode child)
    {
        if (child == fHeaderStatementsNode)
        {
            return "Header"; // $NON-NLS-1$
        }        
        else if (child == fContentsNode)
        {
            return "Contents"; // $NON-NLS-1$
        }
        
        return super.getLabelForChild(child);
    }
    
    public void populateScope(ASScope scope) 
    {
        // Header statements go into this loop's own scope.
        fHeaderStatementsNode.populateScope(getASScope());
        // The body's definitions go to the scope supplied by the caller rather than the loop's own
        // scope, so only the header names are kept in the loop's scope.
        fContentsNode.populateScope(scope);
    }
}

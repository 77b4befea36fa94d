package com.adobe.flexbuilder.codemodel.definitions.filters;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.scopes.ASScope;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IInterfaceNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.as.IVariableNode;

/**
 * A filter context for a node of the syntax tree: the allowed namespaces are the
 * ones open where the node stands, and the context is static when the node lies
 * inside a static function or a static variable's initializer.
 */
public class NodeFilterContext extends ScopeFilterContext implements IFilterContext
{
    private final IASNode fNode;

    public NodeFilterContext(IASNode node)
    {
        // The scope has to be worked out by a static helper, because the call to super must come
        // before fNode is set.
        super(getScopeForNode(node));
        fNode = node;
    }

    /**
     * @return the node this context was made for
     */
    public IASNode getNode()
    {
        return fNode;
    }

    @Override
    public boolean isInStaticContext()
    {
        return isInStaticContext(fNode);
    }

    /**
     * A scoped node gives its own scope, any other node the scope it stands in.
     */
    private static ASScope getScopeForNode(IASNode node)
    {
        // A null node gives no scope, so the context allows no namespaces.
        if (node == null)
            return null;

        IASScope scope = null;
        if (node instanceof IScopedNode)
        {
            scope = ((IScopedNode)node).getScope();
        }
        // A scoped node that has no scope of its own falls back to the scope that contains it.
        if (scope == null)
        {
            IScopedNode scopeNode = node.getContainingScope();
            if (scopeNode != null)
                scope = scopeNode.getScope();
        }
        // Any scope that is not an ASScope counts as no scope, so the context allows no
        // namespaces.
        return scope instanceof ASScope ? (ASScope)scope : null;
    }

    /**
     * Walks up from the node: the first enclosing static function or static
     * variable makes the context static, while reaching the enclosing class or
     * interface (or a non-static member of it) ends the walk.
     * 
     * @return true if code at the node can only see static members
     */
    public static boolean isInStaticContext(IASNode node)
    {
        for (IASNode current = node; current != null; current = current.getParent())
        {
            // This is tested before the member check, so the walk never reaches code outside the
            // enclosing type.
            if (current instanceof IClassNode || current instanceof IInterfaceNode)
                return false;

            // A non-static function does not stop the walk. For example, a closure inside a static
            // method is still static.
            if (current instanceof IFunctionNode || current instanceof IVariableNode)
            {
                // The cast only holds because both function and variable nodes are definition
                // nodes.
                IDefinition definition = ((IDefinitionNode)current).getDefinition();
                if (definition != null && definition.isStatic())
                    return true;
            }
        }
        // This is reached for a null node and for a node with no enclosing class, interface or
        // static member.
        return false;
    }
}

/*
 * Presents an AST node and a definition as one adaptable node named "type". It has no attributes
 * and two children, each wrapped in an ASDefinitionAdapter labeled "node" and "definition".
 */
package com.adobe.flexbuilder.codemodel.internal.testing;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

/**
 * @private
 * 
 * Internal adapter class to adapt the type so that it rolls up with the node....
 */
public class ASTypeAdapter implements IAdaptableNode
{
    ASDefinitionAdapter fNode;
    ASDefinitionAdapter fTypeNode;
    
    public ASTypeAdapter(IASNode node, IDefinition typeNode)
    {
        // Both arguments must be NodeBase instances; otherwise the casts here throw
        // ClassCastException.
        fNode = new ASDefinitionAdapter("node", (NodeBase)node);
        fTypeNode = new ASDefinitionAdapter("definition", (NodeBase)typeNode);
    }

    public String getAdaptableName()
    {
        return "type";
    }

    public IAdaptableNode[] getAdaptableChildren()
    {
        // Builds a new array on each call, always with the node first and the definition second.
        IAdaptableNode[] children = new IAdaptableNode[2];
        children[0] = fNode;
        children[1] = fTypeNode;
        return children;
    }

    public String[] getAdaptableAttributes()
    {
        String[] attributes = new String[0];
        return attributes;
    }

    public String getAdaptableAttribute(String attribute)
    {
        return null;
    }
}

package com.adobe.flexbuilder.codemodel.internal.testing;

import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;

/**
 * @private
 * 
 * Shows a definition under a label (the symbol it is found by, or its role) in the adapted tree:
 * a "definition" element with a "label" attribute, the definition's own attributes, and the
 * definition as its only child.
 */
public class ASDefinitionAdapter implements IAdaptableNode
{
    private final String fLabel;
    private final NodeBase fDefinition;

    public ASDefinitionAdapter(String label, NodeBase definition)
    {
        fLabel = label;
        fDefinition = definition;
    }

    public String getAdaptableName()
    {
        return "definition"; //$NON-NLS-1$
    }

    public IAdaptableNode[] getAdaptableChildren()
    {
        if (fDefinition == null)
            return new IAdaptableNode[0];
        return new IAdaptableNode[] { fDefinition };
    }

    public String[] getAdaptableAttributes()
    {
        return new String[] { "label" }; //$NON-NLS-1$
    }

    public String getAdaptableAttribute(String attribute)
    {
        if ("label".equals(attribute)) //$NON-NLS-1$
            return fLabel;
        return null;
    }
}

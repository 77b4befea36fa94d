/*
 * Supplies one shared variable node for the MXML id attribute: a variable named id of type String
 * that carries [Inspectable(category="General")] metadata.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

public class MxmlIdAttribute extends VariableNode
{
    public static MxmlIdAttribute getInstance() {
        // Built on the first call and reused afterwards, so every caller receives the same
        // instance.
        if (fInstance == null) {
            fInstance = new MxmlIdAttribute();
        }

        return fInstance;
    }
    
    private MxmlIdAttribute() {
        super(new IdentifierNode("id"), new IdentifierNode("String"));

        // set the metaattribute

        MetaAttributeNode inspectableAttributeNode = new MetaAttributeNode("Inspectable");
        inspectableAttributeNode.addAttribute("category", "General");

        MetaAttributesNode attributesNode = new MetaAttributesNode();
        attributesNode.addAttribute(inspectableAttributeNode);

        setMetaAttributes(attributesNode);
    }

    private static MxmlIdAttribute fInstance = null;
}

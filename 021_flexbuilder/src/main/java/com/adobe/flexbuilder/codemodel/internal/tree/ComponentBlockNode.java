package com.adobe.flexbuilder.codemodel.internal.tree;

/**
 * Block Node for a component.
 */
public class ComponentBlockNode extends BlockNode
{

}

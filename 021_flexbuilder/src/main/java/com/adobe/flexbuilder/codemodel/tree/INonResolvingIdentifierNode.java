package com.adobe.flexbuilder.codemodel.tree;

/**
 * An identifier that stands for itself and is never resolved to a definition, such as the
 * label of a break statement.
 */
public interface INonResolvingIdentifierNode extends IIdentifierNode
{
}

package com.adobe.flexbuilder.codemodel.internal.tree;

public class NamespaceIdentifierNode extends IdentifierNode
{
}

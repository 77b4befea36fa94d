package com.adobe.flexbuilder.codemodel.internal.tree;

public class NamespaceNode extends NodeBase implements com.adobe.flexbuilder.codemodel.definitions.INamespace
{
}

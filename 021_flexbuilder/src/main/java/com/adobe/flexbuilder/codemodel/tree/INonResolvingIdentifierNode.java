package com.adobe.flexbuilder.codemodel.tree;

public interface INonResolvingIdentifierNode extends IIdentifierNode
{
}

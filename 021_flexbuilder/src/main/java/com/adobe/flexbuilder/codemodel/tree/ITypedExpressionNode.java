package com.adobe.flexbuilder.codemodel.tree;

public interface ITypedExpressionNode extends IIdentifierNode
{
}

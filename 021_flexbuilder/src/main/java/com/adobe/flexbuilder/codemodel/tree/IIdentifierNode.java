package com.adobe.flexbuilder.codemodel.tree;

public interface IIdentifierNode extends IExpressionNode
{
}

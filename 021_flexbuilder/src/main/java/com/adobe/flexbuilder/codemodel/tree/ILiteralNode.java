package com.adobe.flexbuilder.codemodel.tree;

public interface ILiteralNode extends IExpressionNode
{
}

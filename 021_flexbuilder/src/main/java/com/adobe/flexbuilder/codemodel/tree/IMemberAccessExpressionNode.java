package com.adobe.flexbuilder.codemodel.tree;

public interface IMemberAccessExpressionNode extends IOperatorExpressionNode
{
}

package com.adobe.flexbuilder.codemodel.tree;

public interface IOperatorExpressionNode extends IExpressionNode
{
}

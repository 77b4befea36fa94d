package com.adobe.flexbuilder.codemodel.tree;

public interface IArrayIndexExpressionNode extends IOperatorExpressionNode
{
}

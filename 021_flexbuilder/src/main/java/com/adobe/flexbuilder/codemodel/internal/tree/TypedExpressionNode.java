package com.adobe.flexbuilder.codemodel.internal.tree;

public class TypedExpressionNode extends ExpressionNode implements com.adobe.flexbuilder.codemodel.tree.ITypedExpressionNode
{
}

package com.adobe.flexbuilder.codemodel.tree;

/**
 * A member access "a.b": the left operand is the object, the right operand the member.
 */
public interface IMemberAccessExpressionNode extends IOperatorExpressionNode
{
}

/*
 * Lets callers read a node's type operator position and type expression.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

public interface ITypedNode
{
	boolean hasTypeOperator();
	int getTypeOperatorStart();
	int getTypeOperatorEnd();
	ExpressionNode getTypeNode();
}

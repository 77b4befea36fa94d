package com.adobe.flexbuilder.codemodel.internal.tree;

public class ConditionalNode extends BaseStatementNode implements com.adobe.flexbuilder.codemodel.tree.IConditionalNode
{
}

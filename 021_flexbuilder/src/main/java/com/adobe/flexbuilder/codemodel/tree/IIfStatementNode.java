package com.adobe.flexbuilder.codemodel.tree;

public interface IIfStatementNode extends IConditionalNode
{
}

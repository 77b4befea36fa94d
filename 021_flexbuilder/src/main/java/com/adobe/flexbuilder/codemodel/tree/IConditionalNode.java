package com.adobe.flexbuilder.codemodel.tree;

public interface IConditionalNode extends IStatementNode
{
}

package com.adobe.flexbuilder.codemodel.tree;

public interface ITryNode extends IStatementNode
{
}

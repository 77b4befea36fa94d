package com.adobe.flexbuilder.codemodel.tree;

public interface IWithStatementNode extends IStatementNode
{
}

package com.adobe.flexbuilder.codemodel.tree;

public interface IReturnStatementNode extends IStatementNode
{
}

package com.adobe.flexbuilder.codemodel.tree;

public interface ICatchNode extends IStatementNode
{
}

package com.adobe.flexbuilder.codemodel.tree;

public interface IForLoopNode extends IStatementNode
{
}

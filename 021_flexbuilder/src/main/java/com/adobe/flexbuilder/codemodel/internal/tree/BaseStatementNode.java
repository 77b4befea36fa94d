package com.adobe.flexbuilder.codemodel.internal.tree;

public abstract class BaseStatementNode extends NodeBase implements com.adobe.flexbuilder.codemodel.tree.IStatementNode
{
}

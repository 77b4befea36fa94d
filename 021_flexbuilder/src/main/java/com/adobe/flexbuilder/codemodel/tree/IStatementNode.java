package com.adobe.flexbuilder.codemodel.tree;

public interface IStatementNode extends IASNode
{
}

package com.adobe.flexbuilder.codemodel.tree;

/**
 * A with statement.
 */
public interface IWithStatementNode extends IStatementNode
{
}

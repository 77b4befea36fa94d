package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.definitions.IVariable;

/**
 * A catch clause.
 */
public interface ICatchNode extends IStatementNode
{
}

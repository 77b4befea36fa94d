package com.adobe.flexbuilder.codemodel.tree;

/**
 * A break or continue statement.
 */
public interface IIterationFlowNode extends IASNode
{
}

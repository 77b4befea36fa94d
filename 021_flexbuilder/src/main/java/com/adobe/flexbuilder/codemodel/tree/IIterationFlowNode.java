package com.adobe.flexbuilder.codemodel.tree;

public interface IIterationFlowNode extends IASNode
{
}

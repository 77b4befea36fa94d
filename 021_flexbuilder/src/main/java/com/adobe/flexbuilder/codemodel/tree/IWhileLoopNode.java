package com.adobe.flexbuilder.codemodel.tree;

public interface IWhileLoopNode extends IConditionalNode
{
}

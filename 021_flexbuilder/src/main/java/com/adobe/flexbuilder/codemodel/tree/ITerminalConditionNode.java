package com.adobe.flexbuilder.codemodel.tree;

public interface ITerminalConditionNode extends IConditionalNode
{
}

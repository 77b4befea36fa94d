package com.adobe.flexbuilder.codemodel.tree;

public interface ISwitchNode extends IConditionalNode
{
}

package com.adobe.flexbuilder.codemodel.tree;

public interface ITransperantContainerNode extends IContainerNode
{
}

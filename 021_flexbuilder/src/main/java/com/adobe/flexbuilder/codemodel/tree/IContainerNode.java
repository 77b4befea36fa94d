package com.adobe.flexbuilder.codemodel.tree;

public interface IContainerNode extends IASNode
{
}

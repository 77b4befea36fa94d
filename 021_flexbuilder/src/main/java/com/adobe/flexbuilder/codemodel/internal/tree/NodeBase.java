package com.adobe.flexbuilder.codemodel.internal.tree;

public abstract class NodeBase implements com.adobe.flexbuilder.codemodel.tree.IASNode
{
}

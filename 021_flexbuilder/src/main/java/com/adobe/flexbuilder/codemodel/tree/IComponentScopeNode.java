package com.adobe.flexbuilder.codemodel.tree;

public interface IComponentScopeNode extends IScopedNode
{
}

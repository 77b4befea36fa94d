package com.adobe.flexbuilder.codemodel.tree;

/**
 * The scope of an MXML component: the script blocks and the members the tags declare.
 */
public interface IComponentScopeNode extends IScopedNode
{
}

package com.adobe.flexbuilder.codemodel.internal.tree;

public class ModifierNode extends NodeBase
{
}

package com.adobe.flexbuilder.codemodel.tree;

public interface ISWCFileNode extends IFileNode
{
}

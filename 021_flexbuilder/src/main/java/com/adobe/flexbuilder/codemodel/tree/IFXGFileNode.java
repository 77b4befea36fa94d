package com.adobe.flexbuilder.codemodel.tree;

public interface IFXGFileNode extends IFileNode
{
}

package com.adobe.flexbuilder.codemodel.tree;

public interface IMXMLFileNode extends IFileNode
{
}

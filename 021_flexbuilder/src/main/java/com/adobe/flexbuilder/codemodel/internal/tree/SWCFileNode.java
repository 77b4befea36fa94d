package com.adobe.flexbuilder.codemodel.internal.tree;

public class SWCFileNode extends FileNode
{
}

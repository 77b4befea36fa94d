package com.adobe.flexbuilder.codemodel.tree;

public interface IImportNode extends IASNode
{
}

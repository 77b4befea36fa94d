package com.adobe.flexbuilder.codemodel.tree;

public interface IKeywordNode extends IASNode
{
}

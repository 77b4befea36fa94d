package com.adobe.flexbuilder.codemodel.definitions.metadata;

public interface IDefaultPropertyTag extends IMetaTag
{
}

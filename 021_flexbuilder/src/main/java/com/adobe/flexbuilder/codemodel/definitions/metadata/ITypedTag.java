package com.adobe.flexbuilder.codemodel.definitions.metadata;

public interface ITypedTag extends IMetaTag
{
}

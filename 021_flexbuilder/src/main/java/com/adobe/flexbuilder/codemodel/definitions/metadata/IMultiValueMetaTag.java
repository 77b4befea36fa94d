package com.adobe.flexbuilder.codemodel.definitions.metadata;

public interface IMultiValueMetaTag extends IMetaTag
{
}

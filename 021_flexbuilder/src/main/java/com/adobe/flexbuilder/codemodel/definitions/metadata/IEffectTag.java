package com.adobe.flexbuilder.codemodel.definitions.metadata;

public interface IEffectTag extends IMetaTag
{
}

package com.adobe.flexbuilder.codemodel.definitions.metadata;

public interface IEventTag extends ITypedTag
{
}

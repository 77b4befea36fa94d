package com.adobe.flexbuilder.codemodel.definitions.metadata;

public interface IStyleTag extends ITypedTag
{
}

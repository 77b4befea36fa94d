package com.adobe.flexbuilder.codemodel.definitions;

public interface INamespace extends IDefinition
{
}

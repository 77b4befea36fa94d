package com.adobe.flexbuilder.codemodel.definitions;

public interface IDefinitionLink
{
}

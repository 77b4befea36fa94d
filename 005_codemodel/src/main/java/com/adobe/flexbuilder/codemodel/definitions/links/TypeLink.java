package com.adobe.flexbuilder.codemodel.definitions.links;

public class TypeLink extends BaseDefinitionLink
{
}

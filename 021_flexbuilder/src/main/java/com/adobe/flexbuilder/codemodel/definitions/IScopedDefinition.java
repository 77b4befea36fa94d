package com.adobe.flexbuilder.codemodel.definitions;

public interface IScopedDefinition extends IDefinition
{
}

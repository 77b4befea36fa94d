package com.adobe.flexbuilder.codemodel.definitions;

public interface IArgument extends IVariable
{
}

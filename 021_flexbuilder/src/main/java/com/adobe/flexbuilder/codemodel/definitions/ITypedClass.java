package com.adobe.flexbuilder.codemodel.definitions;

public interface ITypedClass extends IClass
{
}

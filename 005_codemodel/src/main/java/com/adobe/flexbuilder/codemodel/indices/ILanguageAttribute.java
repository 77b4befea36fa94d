package com.adobe.flexbuilder.codemodel.indices;

public interface ILanguageAttribute
{
}

package com.adobe.flexbuilder.codemodel.internal.search;

public interface ISearchDataProvider
{
}

package com.adobe.flexbuilder.codemodel.internal.search;

public class SearchCollector implements com.adobe.flexbuilder.codemodel.search.ISearchCollector
{
}

package com.adobe.flexbuilder.codemodel.search;

public class SearchFilter
{
}

package com.adobe.flexbuilder.codemodel.internal.search;

public class FuzzyTextSearchQuery
{
}

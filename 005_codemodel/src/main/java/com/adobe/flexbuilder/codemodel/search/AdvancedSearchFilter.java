package com.adobe.flexbuilder.codemodel.search;

public class AdvancedSearchFilter extends SearchFilter
{
}

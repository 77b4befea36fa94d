package com.adobe.flexbuilder.codemodel.definitions.filters;

public class NodeFilterContext implements IFilterContext
{
}

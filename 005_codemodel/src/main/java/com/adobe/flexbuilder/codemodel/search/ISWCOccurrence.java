package com.adobe.flexbuilder.codemodel.search;

public interface ISWCOccurrence
{
}

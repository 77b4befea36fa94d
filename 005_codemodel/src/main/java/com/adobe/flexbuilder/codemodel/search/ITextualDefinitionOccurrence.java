package com.adobe.flexbuilder.codemodel.search;

public interface ITextualDefinitionOccurrence extends ITextualOccurrence
{
}

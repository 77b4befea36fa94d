package com.adobe.flexbuilder.codemodel.project;

public interface IDocumentSpecificationListener
{
}

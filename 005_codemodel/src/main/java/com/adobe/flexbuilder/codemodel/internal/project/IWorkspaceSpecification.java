package com.adobe.flexbuilder.codemodel.internal.project;

public interface IWorkspaceSpecification
{
}

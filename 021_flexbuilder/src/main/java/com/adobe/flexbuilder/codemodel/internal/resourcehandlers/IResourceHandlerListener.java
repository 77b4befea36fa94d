package com.adobe.flexbuilder.codemodel.internal.resourcehandlers;

public interface IResourceHandlerListener
{
}

package com.adobe.flexbuilder.codemodel.common;

public interface IImportTarget
{
}

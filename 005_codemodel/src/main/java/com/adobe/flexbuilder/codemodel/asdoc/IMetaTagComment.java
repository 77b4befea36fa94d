package com.adobe.flexbuilder.codemodel.asdoc;

public interface IMetaTagComment
{
}

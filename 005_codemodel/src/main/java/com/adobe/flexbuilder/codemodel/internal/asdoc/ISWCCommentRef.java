package com.adobe.flexbuilder.codemodel.internal.asdoc;

public interface ISWCCommentRef
{
}

package com.adobe.flexbuilder.codemodel.internal.asdoc;

public class MetaTagCommentRef
{
}

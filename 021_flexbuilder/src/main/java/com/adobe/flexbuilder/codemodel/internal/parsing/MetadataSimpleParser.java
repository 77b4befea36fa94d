package com.adobe.flexbuilder.codemodel.internal.parsing;

public class MetadataSimpleParser
{
}

package com.adobe.flexbuilder.codemodel.common;

public class PrefixedXMLName extends XMLName
{
}

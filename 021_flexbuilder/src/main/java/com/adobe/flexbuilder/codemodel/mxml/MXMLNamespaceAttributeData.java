package com.adobe.flexbuilder.codemodel.mxml;

public class MXMLNamespaceAttributeData extends MXMLTagAttributeData
{
}

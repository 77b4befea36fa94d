package com.adobe.flexbuilder.codemodel.mxml;

public class MXMLTagData extends MXMLUnitData
{
}

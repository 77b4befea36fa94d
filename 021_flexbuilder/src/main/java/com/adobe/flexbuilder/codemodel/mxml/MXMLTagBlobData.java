package com.adobe.flexbuilder.codemodel.mxml;

public class MXMLTagBlobData extends MXMLUnitData
{
}

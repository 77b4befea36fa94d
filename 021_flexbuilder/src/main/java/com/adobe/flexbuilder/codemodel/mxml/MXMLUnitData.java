package com.adobe.flexbuilder.codemodel.mxml;

public abstract class MXMLUnitData implements com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode
{
}

package com.adobe.flexbuilder.codemodel.internal.testing;

public class ASDefinitionAdapter implements IAdaptableNode
{
}

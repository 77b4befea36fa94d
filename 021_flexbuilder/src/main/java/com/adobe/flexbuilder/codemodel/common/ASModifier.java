package com.adobe.flexbuilder.codemodel.common;

public class ASModifier
{
}

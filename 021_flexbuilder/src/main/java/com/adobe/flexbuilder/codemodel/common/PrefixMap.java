package com.adobe.flexbuilder.codemodel.common;

public class PrefixMap extends org.apache.flex.compiler.common.MutablePrefixMap
{
}

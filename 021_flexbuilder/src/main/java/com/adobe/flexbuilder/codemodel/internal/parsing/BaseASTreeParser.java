package com.adobe.flexbuilder.codemodel.internal.parsing;

public abstract class BaseASTreeParser extends antlr.LLkParser
{
}

package com.adobe.flexbuilder.codemodel.scanner;

public interface ICSSTokenizer
{
}

package com.adobe.flexbuilder.codemodel.css;

public class CSSNameConverter
{
}

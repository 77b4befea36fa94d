package com.adobe.flexbuilder.codemodel.css;

public interface ICSSMediaQuery
{
}

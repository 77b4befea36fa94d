package com.adobe.flexbuilder.codemodel.tree;

public interface IUnexpectedTokenError extends ISyntaxError
{
}

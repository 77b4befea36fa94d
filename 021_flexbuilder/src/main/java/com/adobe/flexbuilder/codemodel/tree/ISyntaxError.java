package com.adobe.flexbuilder.codemodel.tree;

public interface ISyntaxError
{
}

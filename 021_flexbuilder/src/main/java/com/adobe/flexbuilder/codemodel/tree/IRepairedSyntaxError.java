package com.adobe.flexbuilder.codemodel.tree;

public interface IRepairedSyntaxError extends ISyntaxError
{
}

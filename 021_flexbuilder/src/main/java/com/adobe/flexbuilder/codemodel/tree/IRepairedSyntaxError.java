package com.adobe.flexbuilder.codemodel.tree;

/**
 * A syntax error the parser repaired, such as a missing semicolon it inserted.
 */
public interface IRepairedSyntaxError extends ISyntaxError
{
}

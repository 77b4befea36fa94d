package com.adobe.flexbuilder.codemodel.tree;

/**
 * A syntax error the parser found.
 */
public interface ISyntaxError
{
}

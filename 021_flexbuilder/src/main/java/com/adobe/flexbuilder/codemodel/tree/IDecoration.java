package com.adobe.flexbuilder.codemodel.tree;

/**
 * Something attached to a definition in source: its metadata tags or its ASDoc comment.
 */
public interface IDecoration
{

}

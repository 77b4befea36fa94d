package com.adobe.flexbuilder.codemodel.tree;

/**
 * A keyword kept in the tree, as "new" or "this".
 */
public interface IKeywordNode extends IASNode
{
}

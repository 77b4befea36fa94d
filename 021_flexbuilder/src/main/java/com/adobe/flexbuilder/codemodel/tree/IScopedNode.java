package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.definitions.IASScope;

import java.util.ArrayList;

/**
 * A node that opens its own scope for name lookup.
 */
public interface IScopedNode extends IASNode
{
	public IASScope	getScope();

	/**
	 * Adds the import nodes that are in effect in this scope, including those of the scopes
	 * containing it.
	 */
	public void getAllImportNodes(ArrayList imports);
}

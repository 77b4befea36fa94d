package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.definitions.IASScope;

/**
 * A node that opens its own scope for name lookup.
 */
public interface IScopedNode extends IASNode
{
	public IASScope	getScope();
}

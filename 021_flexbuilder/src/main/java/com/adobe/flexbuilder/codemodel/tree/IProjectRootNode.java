/*
 * Root node of a project's tree, looking up file nodes by include path.
 */
package com.adobe.flexbuilder.codemodel.tree;

public interface IProjectRootNode extends IASNode
{
	IFileNode findFileNode(String includePath);
}

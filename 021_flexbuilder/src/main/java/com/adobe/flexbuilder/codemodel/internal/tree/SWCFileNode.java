package com.adobe.flexbuilder.codemodel.internal.tree;

/**
 * The file node of a library (SWC) rather than of a source file: definitions under it come from
 * a library.
 */
public class SWCFileNode extends FileNode
{
	public SWCFileNode(String pathName)
	{
		super(pathName);
	}
}

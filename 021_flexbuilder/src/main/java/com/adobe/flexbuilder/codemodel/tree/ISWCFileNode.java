package com.adobe.flexbuilder.codemodel.tree;

/**
 * The node of a SWC library, holding the definitions read from it.
 */
public interface ISWCFileNode extends IFileNode
{
	/**
	 * @return the modification time of the SWC when it was read
	 */
	public long getFileTimeStamp();
}

package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.definitions.IClass;

/**
 * The node of an MXML file, which defines one class.
 */
public interface IMXMLFileNode extends IFileNode
{
	/**
	 * @return the class the file defines
	 */
	public IClass getIClass();
}

package com.adobe.flexbuilder.codemodel.internal.testing;

/**
 * A node that can be shown as a generic DOM tree (name, children and string attributes), so that
 * test code can dump and compare code-model structures.
 */
public interface IAdaptableNode
{
	/**
	 * @return the name of this node in the adapted tree
	 */
	String getAdaptableName();

	/**
	 * @return the children of this node; may be null for a leaf
	 */
	IAdaptableNode[] getAdaptableChildren();

	/**
	 * @return the names of the attributes this node exposes
	 */
	String[] getAdaptableAttributes();

	/**
	 * @return the value of the named attribute, or null when there is none
	 */
	String getAdaptableAttribute(String attribute);
}

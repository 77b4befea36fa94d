package com.adobe.flexbuilder.codemodel.css;

import org.apache.flex.compiler.testing.IAdaptableNode;

/**
 * A rule set: a selector and its declarations between braces.
 */
public interface ICSSRuleSetData extends IAdaptableNode
{
	public int getStart();

	public int getEnd();

	public boolean contains(int offset);

	/**
	 * As "s|Button" in "s|Button { color: red; }".
	 */
	public String getSelector();

	public ICSSToken getLBraceToken();

	public ICSSToken getRBraceToken();

	/**
	 * @return the namespace prefix of the selector ("s" in "s|Button"), or null
	 */
	public String getNamespacePrefix();

	/**
	 * True for "s|Button". getNamespacePrefix then gives "s".
	 */
	public boolean hasNamespacePrefix();

	/**
	 * @return the declaration whose text holds the offset, or null
	 */
	public ICSSDeclarationData findDeclarationContainingOffset(int offset);
}

package com.adobe.flexbuilder.codemodel.css;

/**
 * An "@namespace prefix "uri";" declaration.
 */
public interface ICSSNamespaceData
{
	public int getStart();

	public int getEnd();

	public boolean contains(int offset);

	public ICSSToken getPrefixToken();

	/**
	 * @return the prefix, or "" for the default namespace
	 */
	public String getPrefix();

	/**
	 * The quoted URI. getNamespace gives the same text without quotes.
	 */
	public ICSSToken getNamespaceToken();

	/**
	 * @return the namespace URI without quotes
	 */
	public String getNamespace();
}

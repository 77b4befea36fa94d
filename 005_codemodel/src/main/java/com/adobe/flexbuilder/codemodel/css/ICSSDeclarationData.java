/*
 * Read access to one parsed CSS declaration: its start, an offset containment test, the name,
 * colon, value and semicolon tokens, and a closest-token lookup.
 */
package com.adobe.flexbuilder.codemodel.css;

public interface ICSSDeclarationData
{
	public int getStart();
	public boolean contains (int offset);
	public ICSSToken getNameToken ();
	public String getName ();
	public ICSSToken getColonToken();
	public ICSSToken getFirstValueToken();
	public boolean hasValueToken();
	public ICSSToken getSemicolonToken ();
	public ICSSToken findClosestTokenToOffset(int offset);
}

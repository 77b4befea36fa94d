package com.adobe.flexbuilder.codemodel.css;

/**
 * An "@media" rule: its media queries and the rule sets between its braces.
 */
public interface ICSSMediaData
{
	public int getStart();

	public int getEnd();

	public boolean contains(int offset);

	/**
	 * One entry per comma-separated query of the rule.
	 */
	public ICSSMediaQuery[] getMediaQueries();

	public ICSSToken getMediaToken();

	public ICSSToken getLBraceToken();

	public ICSSToken getRBraceToken();

	/**
	 * @return the token of the rule nearest before the offset, or null
	 */
	public ICSSToken findClosestTokenToOffset(int offset);
}

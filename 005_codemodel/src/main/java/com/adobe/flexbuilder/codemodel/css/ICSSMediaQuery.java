package com.adobe.flexbuilder.codemodel.css;

/**
 * One media query of an "@media" rule, such as "only screen and (dpi: 160)".
 */
public interface ICSSMediaQuery
{
	public int getStart();

	public int getEnd();

	public boolean contains(int offset);

	/**
	 * One token per "and": "screen and (a: 1) and (b: 2)" has two.
	 */
	public ICSSToken[] getAndTokens();

	public ICSSToken getMediaTypeToken();

	public ICSSToken getNotToken();

	public ICSSToken getOnlyToken();

	/**
	 * In source order, one per parenthesized feature.
	 */
	public ICSSMediaFeature[] getMediaFeatures();

	/**
	 * @return the token of the query nearest before the offset, or null
	 */
	public ICSSToken findClosestTokenToOffset(int offset);
}

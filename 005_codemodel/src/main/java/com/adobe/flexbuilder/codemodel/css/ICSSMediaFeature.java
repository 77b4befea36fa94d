package com.adobe.flexbuilder.codemodel.css;

/**
 * A media feature of a media query, such as "(application-dpi: 160)".
 */
public interface ICSSMediaFeature
{
	public int getStart();

	public int getEnd();

	public boolean contains(int offset);

	/**
	 * As "application-dpi" in "(application-dpi: 160)".
	 */
	public String getFeatureName();

	public ICSSToken getFeatureNameToken();

	/**
	 * As "160" in "(application-dpi: 160)".
	 */
	public String getFeatureValue();

	public ICSSToken getFeatureValueToken();

	/**
	 * The parentheses around the feature; getStart and getEnd can be matched against their
	 * positions.
	 */
	public ICSSToken getLRoundBraceToken();

	public ICSSToken getRRoundBraceToken();

	public ICSSToken getColonToken();

	/**
	 * @return the token of the feature nearest before the offset, or null
	 */
	public ICSSToken findClosestTokenToOffset(int offset);
}

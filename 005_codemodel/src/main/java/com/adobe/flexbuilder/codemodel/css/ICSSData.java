package com.adobe.flexbuilder.codemodel.css;

/**
 * The parsed content of a style sheet (a CSS file or an MXML Style block): its namespace
 * declarations, rule sets and media rules.
 */
public interface ICSSData
{
	public ICSSNamespaceData[] getNamespaces();

	public ICSSRuleSetData[] getRuleSets();

	public ICSSMediaData[] getMediaRules();

	/**
	 * @return the rule set whose text holds the offset, or null
	 */
	public ICSSRuleSetData findRuleSetContainingOffset(int offset);

	/**
	 * @return the media rule whose text holds the offset, or null
	 */
	public ICSSMediaData findMediaRuleContainingOffset(int offset);

	/**
	 * @return the unknown at-rule token nearest before the offset, or null
	 */
	public ICSSToken findClosestUnknownAtToken(int offset);
}

package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.core.text.StringMatcher;

/**
 * Matches names against a pattern in which '*' stands for any run of characters and '?' for any
 * one character (unless wildcards are ignored).
 */
public class FlexStringMatcher
{
	private final StringMatcher fMatcher;

	/**
	 * @param pattern the pattern to match against
	 * @param ignoreCase whether case is ignored
	 * @param ignoreWildCards whether '*' and '?' are taken literally
	 */
	public FlexStringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards)
	{
		// The pattern and both flags are fixed when the object is built and cannot change
		// afterwards.
		fMatcher = new StringMatcher(pattern, ignoreCase, ignoreWildCards);
	}

	/**
	 * @return whether the whole text matches the pattern
	 */
	public boolean match(String text)
	{
		// The whole text must match, so "a*" matches "abc" but "b" does not.
		return fMatcher.match(text);
	}
}

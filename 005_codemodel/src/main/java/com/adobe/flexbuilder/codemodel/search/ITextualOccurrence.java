package com.adobe.flexbuilder.codemodel.search;

/**
 * An occurrence of the searched name found as text, not as a resolved reference (for example
 * inside a string or a comment).
 */
public interface ITextualOccurrence extends IOccurrence
{
	/**
	 * Where the text was found.
	 */
	public static enum MatchContext
	{
		/**
		 * In code, where a reference could not be resolved.
		 */
		CODE_CONTEXT,
		/**
		 * Inside a string literal.
		 */
		STRING_CONTEXT,
		/**
		 * Inside a comment.
		 */
		COMMENT_CONTEXT
	}

	/**
	 * @return where the text was found
	 */
	public MatchContext getMatchContext();

	/**
	 * @return the text that matched
	 */
	public String getText();
}

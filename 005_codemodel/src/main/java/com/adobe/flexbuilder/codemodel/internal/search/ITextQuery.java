package com.adobe.flexbuilder.codemodel.internal.search;

/**
 * A query for plain text: its matches are textual occurrences rather than references to a
 * definition.
 */
public interface ITextQuery extends IQuery
{
	/**
	 * @return the text searched for
	 */
	public String getQueryString();
}

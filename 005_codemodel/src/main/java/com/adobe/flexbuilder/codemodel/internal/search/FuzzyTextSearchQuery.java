package com.adobe.flexbuilder.codemodel.internal.search;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.FuzzyTermEnum;

/**
 * A text query that also matches words similar to the text: a word matches when its
 * similarity to the text (1 minus the edit distance over the length) reaches the given minimum.
 */
public class FuzzyTextSearchQuery extends TextQuery
{
	private final float fMinimumSimilarity;

	/**
	 * @param text the text searched for
	 * @param minimumSimilarity the least similarity a word needs, between 0 and 1
	 */
	public FuzzyTextSearchQuery(String text, float minimumSimilarity)
	{
		// The minimum is handed unchanged to Lucene's FuzzyQuery and FuzzyTermEnum.
		super(text);
		fMinimumSimilarity = minimumSimilarity;
	}

	public org.apache.lucene.search.Query[] getSearchQueries()
	{
		String[] searchTerms = getSearchTerms();
		org.apache.lucene.search.Query[] retVal = new org.apache.lucene.search.Query[searchTerms.length];
		for (int i = 0; i < searchTerms.length; ++i)
		{
			// One query per search term, in the same order, all on the "contents" field.
			retVal[i] = new FuzzyQuery(new Term("contents", searchTerms[i]), fMinimumSimilarity); //$NON-NLS-1$
		}
		return retVal;
	}

	/**
	 * The terms of the index that are similar enough to the search terms.
	 */
	public Term[] getSearchedTerms(IndexReader reader)
	{
		ArrayList<Term> retVal = new ArrayList<Term>();
		String[] searchTerms = getSearchTerms();
		for (int i = 0; i < searchTerms.length; ++i)
		{
			try
			{
				FuzzyTermEnum termEnum = new FuzzyTermEnum(reader, new Term("contents", searchTerms[i]), fMinimumSimilarity); //$NON-NLS-1$
				try
				{
					// The enum already stands on its first match when it is made, so term() is
					// read before next(). It is null when nothing matched.
					do
					{
						Term term = termEnum.term();
						if (term != null)
							retVal.add(term);
					} while (termEnum.next());
				}
				finally
				{
					// Closed even when reading fails, before the IOException reaches the catch.
					termEnum.close();
				}
			}
			catch (IOException e)
			{
				// an unreadable index gives no terms for this search term
			}
		}
		// A term similar to two search terms is listed twice.
		return retVal.toArray(new Term[0]);
	}
}

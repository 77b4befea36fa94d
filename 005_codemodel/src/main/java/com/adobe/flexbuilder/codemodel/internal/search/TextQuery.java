package com.adobe.flexbuilder.codemodel.internal.search;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.WildcardTermEnum;

public class TextQuery extends BaseQuery implements ITextQuery
{
	private String fText;
	
	public TextQuery(String text)
	{
		fText = text;
	}

    /**
     * One wildcard query per search term, all on the "contents" field.
     */
    public org.apache.lucene.search.Query[] getSearchQueries()
    {
		String[] searchTerms = getSearchTerms();
		org.apache.lucene.search.Query[] retVal = new org.apache.lucene.search.Query[searchTerms.length];
		for (int i=0; i<searchTerms.length; ++i)
		{
			// The text is not escaped, so '*' and '?' in the query act as wildcards.
			retVal[i] = new WildcardQuery(new Term("contents", searchTerms[i]));
		}
		return retVal;
    }

	public String getQueryString()
	{
		return fText;
	}
	
	/**
	 * Returns the search terms for the query string. The query string is used as the single search term.
	 * 
	 * @return The terms that will be queried over.
	 */
	public String[] getSearchTerms()
	{
		return new String[] { fText };
	}
	
	/**
	 * Returns the Terms for the search terms. Terms containing wildcards are expanded to the matching terms
	 * actually found in the index.
	 */
	public Term[] getSearchedTerms(IndexReader reader)
	{
		try
		{
			ArrayList<Term> retVal = new ArrayList<Term>();
			String[] searchTerms = getSearchTerms();
			for (int i=0; i<searchTerms.length; ++i)
			{
				String string = searchTerms[i];
				
				// Only terms containing '*' or '?' are expanded against the index. Other terms are
				// used as they are, whether or not the index contains them.
				if (string.contains("*") || string.contains("?"))
				{
					WildcardTermEnum termEnum = new WildcardTermEnum(reader, new Term("contents", string));
					// The enumeration already points at its first match when it is built, so
					// term() is read before next(). A null term means nothing matched.
					do {
						Term term = termEnum.term();
						if (term != null)
							retVal.add(term);
					} while (termEnum.next());
				}
				else
				{
					retVal.add(new Term("contents", string));
				}
			}
			
			return retVal.toArray(new Term[0]);
		}
		catch (IOException e)
		{
			// An index read failure returns no terms and does not propagate the exception.
			return new Term[0];
		}
	}
}

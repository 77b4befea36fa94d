package com.adobe.flexbuilder.codemodel.search;

/**
 * Says which occurrences a search returns: references to the definition, its declarations,
 * and textual matches of its name (in strings and comments); optionally how many at most.
 */
public class SearchFilter
{
	/**
	 * Returns references and declarations.
	 */
	public static final SearchFilter ALL_OCCURRENCES = new SearchFilter(true, true, false);

	/**
	 * Returns references only.
	 */
	public static final SearchFilter REFERENCES_FILTER = new SearchFilter(true, false, false);

	/**
	 * Returns declarations only.
	 */
	public static final SearchFilter DECLARATIONS_FILTER = new SearchFilter(false, true, false);

	/**
	 * The value of the occurrences limit when there is none.
	 */
	public static final int NO_LIMIT = -1;

	/**
	 * The three shared filters find no textual matches and set no limit.
	 */
	private final boolean fFindReferences;
	private final boolean fFindDeclarations;
	private final boolean fFindTextualMatches;
	private final int fOccurrencesLimit;
	private boolean fFuzzyTextSearch = false;
	/**
	 * A minimum similarity of 0.5 admits, for example, a 6-letter word within 3 edits: 1 - 3/6 =
	 * 0.5.
	 */
	private float fFuzzyTextSearchDistance = 0.5f;

	public SearchFilter(boolean findReferences, boolean findDeclarations, boolean findTextualMatches)
	{
		// Returns every occurrence.
		this(findReferences, findDeclarations, findTextualMatches, NO_LIMIT);
	}

	/**
	 * @param occurrencesLimit the most occurrences to return, or NO_LIMIT
	 */
	public SearchFilter(boolean findReferences, boolean findDeclarations, boolean findTextualMatches, int occurrencesLimit)
	{
		fFindReferences = findReferences;
		fFindDeclarations = findDeclarations;
		fFindTextualMatches = findTextualMatches;
		// Any value other than NO_LIMIT counts as a limit, 0 included.
		fOccurrencesLimit = occurrencesLimit;
	}

	/**
	 * Copies the rules of the given filter.
	 */
	public SearchFilter(SearchFilter other)
	{
		fFindReferences = other.fFindReferences;
		fFindDeclarations = other.fFindDeclarations;
		fFindTextualMatches = other.fFindTextualMatches;
		fOccurrencesLimit = other.fOccurrencesLimit;
		// The fuzzy settings are copied too, so an AdvancedSearchFilter searches like the filter
		// it was made from.
		fFuzzyTextSearch = other.fFuzzyTextSearch;
		fFuzzyTextSearchDistance = other.fFuzzyTextSearchDistance;
	}

	public boolean getFindReferences()
	{
		return fFindReferences;
	}

	public boolean getFindDeclarations()
	{
		return fFindDeclarations;
	}

	public boolean getFindTextualMatches()
	{
		return fFindTextualMatches;
	}

	public boolean hasOccurrencesLimit()
	{
		// Only -1 means no limit; 0 or -2 are limits.
		return fOccurrencesLimit != NO_LIMIT;
	}

	public int getOccurrencesLimit()
	{
		return fOccurrencesLimit;
	}

	/**
	 * @return true if textual matches also include words similar to the name
	 */
	public boolean isFuzzyTextSearch()
	{
		return fFuzzyTextSearch;
	}

	/**
	 * @return the least similarity a word needs to match in a fuzzy search, between 0 and 1
	 */
	public float getFuzzyTextSearchDistance()
	{
		// A minimum similarity despite the name: 1 accepts exact words only, and lower values
		// accept more.
		return fFuzzyTextSearchDistance;
	}
}

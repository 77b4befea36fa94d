package com.adobe.flexbuilder.codemodel.internal.search;

import com.adobe.flexbuilder.codemodel.search.SearchScope;

import java.util.ArrayList;

/**
 * All of the Flex code indexers ASquery all overlap the same way in how
 * they handle their incoming search request, so we use a common base class
 * to reduce the code
 */
public abstract class BaseQuery implements IQuery
{

	/**
	 * The arrays start empty, not null, but the setters store whatever array they get, null
	 * included, and the getters return it without copying.
	 */
	protected String[] fFiles = new String[0];
	protected String[] fProjects = new String[0];
	protected String[] fFolders = new String[0];
	protected ArrayList<String> fTerms = new ArrayList<String>(5); // don't imagine we'd search for more than 5 terms at once
	/**
	 * Null until setSearchContext is called.
	 */
	protected SearchScope.SearchContext searchContext;

	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.internal.search.IQuery#getSearchTerms()
	 */
	public String[] getSearchTerms()
	{
		// Returns a fresh array each time, so callers cannot change the stored terms through it.
		return fTerms.toArray(new String[0]);
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.internal.search.IQuery#setFiles(java.lang.String[])
	 */
	@Override
	public void setFiles(final String[] forFiles)
	{
		fFiles = forFiles;
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.internal.search.IQuery#setFolders(java.lang.String[])
	 */
	@Override
	public void setFolders(final String[] forFolders)
	{
		fFolders = forFolders;
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.internal.search.IQuery#setProjects(java.lang.String[])
	 */
	@Override
	public void setProjects(final String[] forProjects)
	{
		fProjects = forProjects;
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.internal.search.IQuery#getFiles()
	 */
	@Override
	public String[] getFiles()
	{
		return fFiles;
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.internal.search.IQuery#getProjects()
	 */
	@Override
	public String[] getProjects()
	{
		return fProjects;
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.internal.search.IQuery#getFolders()
	 */
	@Override
	public String[] getFolders()
	{
		return fFolders;
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.internal.search.IQuery#addSearchTerm(java.lang.String)
	 */
	public void addSearchTerm(String newTerm)
	{
		// Duplicates and null are stored as given; the initial capacity of 5 is not a limit.
		fTerms.add(newTerm);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.internal.search.IQuery#getSearchContext()
	 */
	@Override
	public SearchScope.SearchContext getSearchContext()
	{
		return searchContext;
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.internal.search.IQuery#setSearchContext(com.adobe.flexbuilder.codemodel.search.SearchScope.SearchContext)
	 */
	@Override
	public void setSearchContext(SearchScope.SearchContext context)
	{
		searchContext = context;
	}

	
}

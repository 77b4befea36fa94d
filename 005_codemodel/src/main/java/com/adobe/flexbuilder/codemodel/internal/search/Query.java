package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.TermQuery;

/**
 *  An instance of this class is used to hand-off the project, and definition
 *  to search against. This is <i>not</i> a very smart implementation, and
 *  really does nothing more than hold a project, and definition. Optional
 *  terms can be added to further refine the search, but the definition's base
 *  name is required.
 *
 */
public final class Query extends BaseQuery implements IDefinitionQuery
{
	/**
	 * Constructor
	 *
	 * @param project An instance representing the project to search
	 * @param definition An instance representing the definition to search
	 * against
	 */	
	public Query(IProject project, IDefinition definition)
	{
		super();
		
		project_ = project;
		definition_ = definition;
	}
	
	/**
	 * Returns one term query on the contents field for each search term.
	 * 
	 * @return The queries to run as part of the search
	 */
	@Override
	public org.apache.lucene.search.Query[] getSearchQueries()
	{
		// Every query carries the definition's base name, so this array is never empty; optional
		// terms come first and the base name last.
		String [] searchTerms = getSearchTerms();
		org.apache.lucene.search.Query [] retVal = new org.apache.lucene.search.Query[searchTerms.length];
		for (int i=0;i<searchTerms.length;++i)
		{
			// Each term becomes its own query on the "contents" field, so terms are matched one at
			// a time and not as a phrase.
			retVal[i] = new TermQuery(new Term("contents", searchTerms[i]));
		}
		return retVal;
	}
	
	@Override
	public Term [] getSearchedTerms(IndexReader reader)
	{
		String [] searchTerms = getSearchTerms();
		// Mirrors getSearchQueries: the same terms on the same field, in the same order, so each
		// query lines up with its searched term by index.
		Term [] retVal = new Term[searchTerms.length];
		for (int i=0;i<searchTerms.length;++i)
		{
			retVal[i] = new Term ("contents", searchTerms[i]);
		}
		return retVal;
	}
	
	@Override
	public String[] getSearchTerms()
	{
		// With no optional terms only the base name is searched; for example, with terms "a" and
		// "b" the result is {"a", "b", baseName}.
		if (fTerms.size() == 0)
		{
			return new String[]
			{ definition_.getBaseName() };
		}
		
		String[] retVal = new String[fTerms.size() + 1];
		
		for (int i = 0; i < fTerms.size(); ++i)
		{
			retVal[i] = fTerms.get(i);
		}
		retVal[fTerms.size()] = definition_.getBaseName();
		
		return retVal;
	}
	
	@Override
	public IDefinition getDefinition()
	{
		return definition_;
	}
	
	@Override
	public IProject getProject()
	{
		return project_;
	}
	
	// //////////////////////////////////////////
	
	private final IProject project_;
	private final IDefinition definition_;
}

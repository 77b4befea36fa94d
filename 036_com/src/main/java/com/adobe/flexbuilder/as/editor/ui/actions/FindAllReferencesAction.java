package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexide.as.core.search.FindAllReferencesQuery;

import org.eclipse.search.ui.ISearchQuery;

/**
 * Search action for all references.
 * <p>
 * This class is a sub-class of DocumentBasedSearchAction, and is used to
 * initialize a query.
 */
public class FindAllReferencesAction extends DocumentBasedSearchAction
{
	/**
	 * Constructor.
	 * 
	 * @param context A SearchContext instance.
	 */
	public FindAllReferencesAction(SearchScope.SearchContext context)
	{
		super(context);
	}
	
	/**
	 * Create an instance of FindAllReferencesQuery.
	 */
	@Override
	protected ISearchQuery buildQuery(SearchScope scope)
	{
		// The definition or project may be null if no lookup succeeded; the query receives them
		// unchanged.
		return new FindAllReferencesQuery(getDefinition(), getProject(), scope);
	}	
}

package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexide.as.core.search.AbstractSearchQuery;
import com.adobe.flexide.as.core.search.FindAllDeclarationsQuery;

import org.eclipse.ui.views.navigator.IResourceNavigator;

/**
 * Search action of the Flex Package Explorer that builds a find-all-declarations query;
 * the abstract parent class performs the rest of the work.
 */
class FlexPackageExplorerFindAllDeclarationsAction extends FlexPackageExplorerSearchAction
{
	/**
	 * Constructor - this action needs to know which navigator invoked the action, and the type of search
	 * for it to be able to accomplish it's task.
	 * 
	 * @param navigator - The navigator that is the target of the search
	 * @param context - The search context, passed on to the parent class
	 */
    public FlexPackageExplorerFindAllDeclarationsAction(IResourceNavigator navigator, SearchScope.SearchContext context)
    {
    	// Query construction lives in buildQuery; everything else comes from the parent search
    	// action.
    	super(navigator, context);
    }
    
    /**
     * A factory method that builds the search query.
     * 
     * @param IDefinition - definition to perform the search for
     * @param IProject - project to perform the search against
     * 
     * @return AbstractSearchQuery - The constructed query object that can perform the search
     */
    protected AbstractSearchQuery buildQuery(IDefinition definition, IProject srcProject, SearchScope targetScope)
    {
    	// Same call shape as the references action; only the query type is different.
    	return new FindAllDeclarationsQuery(definition, srcProject, targetScope);
    }
}

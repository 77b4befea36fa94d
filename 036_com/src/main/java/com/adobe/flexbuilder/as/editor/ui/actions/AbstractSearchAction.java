package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.codemodel.search.SearchScope;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Event;

/**
 * This class represents an abstract action for performing search operations.
 * Sub-classes are responsible for initializing the query instance that will perform
 * the search.
 */
public abstract class AbstractSearchAction extends Action
{
    /**
     * Compared by identity against the three SearchScope constants; any other context leaves the
     * label unset and makes run() do nothing.
     */
    private SearchScope.SearchContext fContext;

    /**
     * Constructor.
     *
     * Sets the label for the action depending on the context.
     *
     */
    public AbstractSearchAction(SearchScope.SearchContext context)
    {
        fContext = context;

        // A context matching none of these branches leaves the action text unchanged from the
        // Action default.
        if (fContext == SearchScope.FILE_CONTEXT)
            setText(Messages.getString("FindAllReferencesAction.File")); //$NON-NLS-1$
        else if (fContext == SearchScope.PROJECT_CONTEXT)
            setText(Messages.getString("FindAllReferencesAction.Project")); //$NON-NLS-1$
        else if (fContext == SearchScope.WORKSPACE_CONTEXT)
            setText(Messages.getString("FindAllReferencesAction.Workspace")); //$NON-NLS-1$
    }

    /**
     * Run the action.
     *
     * Create the search scope based on the context. The base search path will
     * be provided by sub-classes. Call buildQuery() to have sub-classes initialize
     * an instance of ISearchQuery that will be run in the background by NewSearchUI.
     */
    public void run()
    {
    	SearchScope scope = null;

    	// Unknown contexts return before getBaseSearchPath() or buildQuery() is called, so
    	// subclasses never see a null scope.
    	if (fContext == SearchScope.FILE_CONTEXT)
    		scope = SearchScope.createFileScope(getBaseSearchPath());
    	else if (fContext == SearchScope.PROJECT_CONTEXT)
    		scope = SearchScope.createProjectScope(getBaseSearchPath());
    	else if (fContext == SearchScope.WORKSPACE_CONTEXT)
    		scope = SearchScope.createWorkspaceScope(getBaseSearchPath());
    	else
    		return;

    	ISearchQuery query = buildQuery(scope);

        // A subclass may return null to cancel the search; nothing is scheduled in that case.
        if (query != null)
            NewSearchUI.runQueryInBackground(query);
    }

    /**
     * Execute the action with an event.
     *
     * @see Action#runWithEvent(Event)
     */
    public void runWithEvent(Event event)
    {
    	// Routes event-driven invocations through run() so both entry points share the same scope
    	// and query logic.
    	run();
    }

    ///////////////////////////////////////////
    // Protected members
    ///////////////////////////////////////////

    /**
     * Subclasses need to implement this method to provide the base location for the search.
     *
     * @return a valid IPath instance.
     */
    protected abstract IPath getBaseSearchPath();

    /**
     * This method is called by run() to provide an initialize an implementation of ISearchQuery.
     *
     * @param scope A SearchScope instance.
     *
     * @return An implementation of ISearchQuery for searching.
     */
    protected abstract ISearchQuery buildQuery(SearchScope scope);
}

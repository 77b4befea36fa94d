/*
 * Runs an ActionScript code-model search for one definition and feeds the hits into a result that
 * the Eclipse search view shows. The constructor fixes the definition, project and scope and
 * creates the result object up front, so getSearchResult returns the same instance before, during
 * and after run. run locks the workspace root and asks the project's search index for occurrences
 * while holding the code-model lock. It passes each occurrence to an inner collector, which
 * applies the subclass's accept test, drops CSS files and turns the rest into ActionScriptMatch
 * entries. Subclasses supply the name, the SearchFilter given to the index and that accept test.
 */
package com.adobe.flexide.as.core.search;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISWCOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.NewSearchUI;

/**
 * Abstract class for ActionScript search queries
 */
public abstract class AbstractSearchQuery implements ISearchQuery
{
    private ActionScriptSearchResult fResult;

    private IDefinition fDefinition;

    private SearchScope fScope;

    private IProject fProject;

    /**
     * Asks the search UI to stop this query. The collector calls it once it notices the progress
     * monitor was cancelled.
     */
    protected void cancel()
    {
        NewSearchUI.cancelQuery(this);
    }

    /**
     * Creates a new search query.
     */
    public AbstractSearchQuery(IDefinition definition, IProject project, SearchScope scope)
    {
        fDefinition = definition;
        fProject = project;
        fScope = scope;
        fResult = new ActionScriptSearchResult(this);
    }

    /**
     * Returns whether the occurrence is added to the search result
     */
    public abstract boolean accept(IDefinitionOccurrence occurrence);

    /**
     * Returns the query's name
     * 
     * @return name for this query
     */
    public abstract String getName();

    /**
     * Returns the qualified name of the searched definition, or null when there is none. The read
     * happens under the code-model lock, like every other code-model access in this class.
     */
    public String getLabel()
    {
        if (fDefinition == null)
            return null;

        String name;
        synchronized (CMFactory.getLockObject())
        {
            name = fDefinition.getQualifiedName();
        }

        return name;
    }

    public boolean canRerun()
    {
        // Rerun is refused, so the search view will not offer to repeat this query.
        return false;
    }

    public boolean canRunInBackground()
    {
        return true;
    }

    public ISearchResult getSearchResult()
    {
        return fResult;
    }

    public SearchScope getScope()
    {
        return fScope;
    }

    /**
     * Returns the filter used for the search
     */
    protected abstract SearchFilter getSearchFilter();

    public IStatus run(IProgressMonitor monitor) throws OperationCanceledException
    {
        // The rule covers the workspace root. Holding it blocks other jobs that need any workspace
        // resource until the search ends.
        ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRuleFactory().createRule(
                ResourcesPlugin.getWorkspace().getRoot());
        try
        {
            // beginRule sits inside the try, so endRule in the finally runs even if beginRule
            // throws or the index search fails. Eclipse requires each beginRule to be paired with
            // an endRule.
            Job.getJobManager().beginRule(rule, monitor);
            // Without a project or a definition nothing is searched, and OK is still returned with
            // an empty result.
            if (fProject != null && fDefinition != null)
            {
                FlexProjectManager.getActionScriptAndFlexProjects();

                synchronized (CMFactory.getLockObject())
                {
                    // The index is fetched by the string key "searchIndex" and cast to
                    // ISearchIndex.
                    ISearchIndex searchIndex = (ISearchIndex) fProject
                            .getIndex("searchIndex"); //$NON-NLS-1$

                    // The index reports each hit to the collector through addOccurrence while the
                    // code-model lock is still held.
                    searchIndex.getOccurrences(fDefinition, fScope, getSearchFilter(),
                            new SearchCollector(monitor));
                }
            }

            return Status.OK_STATUS;
        }
        finally
        {
            Job.getJobManager().endRule(rule);
        }

    }

    /**
     * Collects search results
     */
    private class SearchCollector extends SearchProgressListener
    {
        /**
         * Maps each SWC name to a single SWCResource, so every match from one library shares the
         * same element object and groups under it in the result.
         */
        private HashMap<String, SWCResource> fContainerMap = new HashMap<String, SWCResource>();

        public SearchCollector(IProgressMonitor monitor)
        {
            super(monitor);
        }

        /**
         * Returns false when the search was cancelled, when the occurrence is not a definition
         * occurrence, or when the subclass rejects it. Otherwise it returns true, even if a CSS
         * hit was skipped.
         */
        public boolean addOccurrence(IOccurrence result)
        {
            // Cancellation is checked before anything else. The monitor is closed, the listener is
            // flagged, and the query is cancelled in the search UI.
            if (fMonitor.isCanceled())
            {
                fMonitor.done();
                setIsCanceled(true);
                AbstractSearchQuery.this.cancel();
                return false;
            }
            if (!(result instanceof IDefinitionOccurrence))
                return false;

            if (!AbstractSearchQuery.this.accept((IDefinitionOccurrence) result))
            {
                return false;

            }

            Path path = new Path(result.getPath());
            IDocumentSpecification dSpec = CMFactory.getManager().getDocumentForPath(path);
            // There are three routes. Occurrences in open Flex documents use the document's file.
            // SWC occurrences use a shared SWCResource. All others look up workspace files by
            // location.
            if (dSpec instanceof IFlexDocument)
            {
                IFlexDocument fdSpec = (IFlexDocument) dSpec;

                IResource res = fdSpec.getIFile();
                String ext = null;
                if (res != null)
                {
                    ext = res.getFileExtension();
                }

                // Only a file whose extension is "css", in any case, is skipped. A document with
                // no IFile still adds a match, with a null resource.
                if (res == null || ext == null || !ext.toLowerCase().equals("css"))
                { //$NON-NLS-1$
                    fResult.addMatch(new ActionScriptMatch(res, (IDefinitionOccurrence) result));
                }

            }
            else if (result instanceof ISWCOccurrence)
            {
                SWCResource workspaceRes = null;
                String libName = ((ISWCOccurrence) result).getSWCName();
                // Reuse the resource already made for this library, or create it and remember it
                // for later hits.
                if (fContainerMap.containsKey(libName))
                {
                    workspaceRes = fContainerMap.get(libName);
                }
                else
                {
                    workspaceRes = new SWCResource(libName);
                    fContainerMap.put(libName, workspaceRes);
                }

                fResult
                        .addMatch(new ActionScriptMatch(workspaceRes, (IDefinitionOccurrence) result));
            }
            else
            {
                // findFilesForLocation can return several files linked to one location; only the
                // first is used. If there is none, the occurrence is dropped.
                IFile file[] = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(
                        new Path(result.getPath()));
                if (file.length > 0)
                {
                    IFile f = file[0];

                    String ext = null;
                    if (f != null)
                    {
                        ext = f.getFileExtension();
                    }
                    // The same case-insensitive CSS exclusion as for open documents.
                    if (ext == null || !ext.toLowerCase().equals("css"))
                    { //$NON-NLS-1$
                        fResult.addMatch(new ActionScriptMatch(f, (IDefinitionOccurrence) result));
                    }
                }
            }
            return true;
        }
    }
}

/*
 * Routes definition-reference searches and file-change notifications to a list of registered
 * search data providers. SearchIndex objects, created per project by addToIndicesMap, forward each
 * search to the gateway. For a definition search, getOccurrences resolves the link, createQuery
 * works out which files, folders and projects the query may touch (loading unregistered projects
 * and flushing their deferred updates), and getOccurrencesInternal sums indexed file counts for
 * progress and lets each provider add its matches to the collector. Each search calls
 * searchAboutToBegin on the collector first and searchFinished on every exit, early ones included.
 * File add, change and remove events reach only the providers that accept the file's path.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.internal.scopes.ASFileScope;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProjectSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.ICMClassPathEntry;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectSource;
import com.adobe.flexbuilder.codemodel.internal.search.BaseSearchDataProvider;
import com.adobe.flexbuilder.codemodel.internal.search.FuzzyTextSearchQuery;
import com.adobe.flexbuilder.codemodel.internal.search.IQuery;
import com.adobe.flexbuilder.codemodel.internal.search.Query;
import com.adobe.flexbuilder.codemodel.internal.search.SearchCollector;
import com.adobe.flexbuilder.codemodel.internal.search.SearchIndexExecutionQueue;
import com.adobe.flexbuilder.codemodel.internal.search.TextQuery;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLLanguageTagDefinition;
import com.adobe.flexbuilder.codemodel.project.IExternalProject;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISearchCollector;
import com.adobe.flexbuilder.codemodel.search.ISearchProgressListener;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Gateway class to Fulltext Searching Indices
 */
public class SearchIndexGateway
{

    /** Allow up to this many threads in the pool */
    private static final int MAX_THREADS = 6;

    /** Maximum threads we can use */
    private static final int maxThreads = 
            Math.min(Runtime.getRuntime().availableProcessors() * 2, MAX_THREADS);

    /**
     * Providers are visited in registration order by every search, count and notification below;
     * the synchronized wrapper lets addDataProvider be called from several threads.
     */
    private List<BaseSearchDataProvider> fDataProviders = Collections
            .synchronizedList(new LinkedList<BaseSearchDataProvider>());

    /*
     * Execution queue backed by a thread pool.
     */
    private final SearchIndexExecutionQueue<String> executionQueue = SearchIndexExecutionQueue
            .create(new ThreadPoolExecutor(0, maxThreads, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>()));

    public SearchIndexGateway()
    {
        super();
    }

    /**
     * The list allows duplicates, so adding one provider twice makes it search twice, receive each
     * notification twice and be counted twice in file totals.
     */
    public void addDataProvider(BaseSearchDataProvider index)
    {
        fDataProviders.add(index);
    }

    /**
     * Gets the executor that manages the threads the Search Index uses
     * 
     * @return the execution queue
     */
    public SearchIndexExecutionQueue<String> getExecutionQueue()
    {
        return this.executionQueue;
    }

    /**
     * Signals begin and finish to the collector, returning early when the scope has no project or
     * the scope's path has no file node in that project.
     */
    private void getTextualOccurrences(String name, SearchScope scope,
            SearchFilter filter, ISearchCollector collector)
    {
        collector.searchAboutToBegin();

        IQuery query;
        // The fuzzy variant takes the distance configured on the filter; otherwise a plain text
        // query over the name is built.
        if (filter.isFuzzyTextSearch())
        {
            query = new FuzzyTextSearchQuery(name,
                    filter.getFuzzyTextSearchDistance());
        }
        else
        {
            query = new TextQuery(name);
        }

        IProject project = scope.getProject();

        if (project == null)
        {
            collector.searchFinished();
            return;
        }

        IFileNode fn = project.findFileNodeInProject(scope.getPath());

        if (fn == null)
        {
            collector.searchFinished();
            return;
        }

        collector.searchFinished();
        assert false;
    }

    /**
     * Synchronous wrapper: runs the collector-based text search into a fresh SearchCollector and
     * returns what it gathered.
     */
    private IOccurrence[] getTextualOccurrences(String name, SearchScope scope,
            SearchFilter filter)
    {
        SearchCollector referenceCollector = new SearchCollector();
        getTextualOccurrences(name, scope, filter, referenceCollector);
        return referenceCollector.getResults();
    }

    /**
     * Wraps the definition in a link for the project, so the definition and link entry points
     * share one search path.
     */
    private void getOccurrences(IProject project, IDefinition definition,
            SearchScope scope, SearchFilter filter, ISearchCollector collector)
    {
        getOccurrences(project, DefinitionLinkFactory.createLink(project,
                definition), scope, filter, collector);
    }

    /**
     * Synchronous form of the definition search, gathering results into a fresh SearchCollector.
     */
    private IOccurrence[] getOccurrences(IProject project,
            IDefinition definition, SearchScope scope, SearchFilter filter)
    {
        SearchCollector referenceCollector = new SearchCollector();
        getOccurrences(project, DefinitionLinkFactory.createLink(project,
                definition), scope, filter, referenceCollector);
        return referenceCollector.getResults();
    }

    /**
     * Resolves the link, widens the query through createQuery and hands it to
     * getOccurrencesInternal; an unresolvable link, or a null query from createQuery rejecting the
     * definition or scope, ends the search with no results.
     */
    private void getOccurrences(IProject project, IDefinitionLink link,
            SearchScope scope, SearchFilter filter, ISearchCollector collector)
    {
        collector.searchAboutToBegin();
        if (link == null)
        {
            collector.searchFinished();
            return;
        }

        IDefinition targetDef = link.resolveLink();

        if (targetDef == null)
        {
            collector.searchFinished();
            return;
        }

        IQuery query = new Query(project, targetDef);

        // createQuery may register projects and flush their deferred updates before returning, so
        // this step can take time on large workspaces.
        query = createQuery(query, targetDef, scope, filter, collector);

        IDefinition definition = link.resolveLink();
        if (definition == null || query == null)
        {
            collector.searchFinished();
            return;
        }

        getOccurrencesInternal(scope, filter, collector, query);
    }

    /**
     * Performs the actual reference search across the registered search
     * index data providers.
     * 
     * @param scope
     * @param filter
     * @param collector
     * @param query
     */
    private void getOccurrencesInternal(SearchScope scope, SearchFilter filter,
            ISearchCollector collector, IQuery query)
    {
        // A file-scoped search reports a fixed total of one file; any other context asks each
        // provider how many indexed files the query covers and passes the sum to searchStarted.
        // Example: providers reporting 40 and 10 give a total of 50.
        int fileCount = 0;
        if (scope.getContext() != SearchScope.FILE_CONTEXT)
        {
            for (BaseSearchDataProvider provider : fDataProviders)
            {
                fileCount += provider.getIndexedFileCount(collector, query);
            }
        }
        else
            fileCount = 1;

        collector.searchStarted(fileCount);

        for (BaseSearchDataProvider provider : fDataProviders)
        {
            // In file context only providers that accept the file's extension are asked, and none
            // is asked when the path is null; in every other context all providers search.
            if ((scope.getContext() == SearchScope.FILE_CONTEXT
                    && scope.getPath() != null && provider
                        .isValidExtension(scope.getPath().getFileExtension()))
                            || scope.getContext() != SearchScope.FILE_CONTEXT)
            {
                provider.findOccurrences(query, filter, collector);
            }
        }

        collector.searchFinished();
    }

    /**
     * Walks outward through containing scopes and returns the first ASFileScope met, or null when
     * the chain ends without one.
     */
    private ASFileScope getFileScope(IDefinition definition)
    {
        IASScope scope = definition.getContainingScope();
        while (scope != null)
        {
            if (scope instanceof ASFileScope)
                return (ASFileScope)scope;

            scope = scope.getContainingScope();
        }

        return null;
    }

    /**
     * Returns null to cancel the search; otherwise fills the given query with the search context
     * and the OS-string paths of files, folders and projects to search. Paths are gathered in
     * sets, so a project reached by several routes is listed once.
     */
    private IQuery createQuery(IQuery query, IDefinition baseDefinition,
            SearchScope scope, SearchFilter filter,
            ISearchCollector collector)
    {
        IProject currentProject = scope.getProject();

        //If current project is null, then log exception and return
        if (currentProject == null)
        {
            CMFactoryInternal.getWorkspace().log(
                    "Could not resolve project for search", new Exception());
            return null;
        }

        //Doesn't make sense to search for language namespace
        if (baseDefinition instanceof INamespaceDefinition.ILanguageNamespaceDefinition)
            return null;

        // Besides gating which definitions may be searched, the file scope is what
        // getReferencingProjects needs in the library workspace branch below.
        ASFileScope fileScope = getFileScope(baseDefinition);

        //Package, MXML language tag and function definitions may have
        //no file scope; only these are let through without one
        if (fileScope == null)
        {
            if (!(baseDefinition instanceof IPackageDefinition)
                    && !(baseDefinition instanceof IMXMLLanguageTagDefinition)
                    && !(baseDefinition instanceof IFunctionDefinition))
            {
                return null;
            }
        }

        // true if the current project is a library project, the baseDefinition
        // comes from a SWC, or the current project is external
        
        IProjectSpecification projectSpec = currentProject.getSpecification(); 
        // Example: a definition from a SWC searched from an ordinary application project still
        // counts as library, so library files are added and, in workspace context, referencing
        // projects are used instead of source-path containers.
        boolean libraryProject = (projectSpec
                .isProjectKind(IProjectSpecification.ProjectKind.LIBRARY_PROJECT)) ||
                                    CodeModelSupport.isDefinitionFromSWC(baseDefinition) || 
                                    currentProject instanceof IExternalProject;

        //List of projects, where definition could potentially
        //appear
        HashSet<String> qFiles = new HashSet<String>();
        HashSet<String> qProjects = new HashSet<String>();
        HashSet<String> qFolders = new HashSet<String>();

        // In file context the query is limited to this one file; the later branches test other
        // contexts, so no project or folder is added.
        if (scope.getContext() == SearchScope.FILE_CONTEXT)
        {
            //A file search without a path is logged and aborted
            if (scope.getPath() == null)
            {
                CMFactoryInternal.getWorkspace().log(
                        "Path missing for file search", new Exception());
                return null;
            }

            qFiles.add(scope.getPath().toOSString());
        }

        if (scope.getContext() == SearchScope.PROJECT_CONTEXT
                || scope.getContext() == SearchScope.WORKSPACE_CONTEXT)
        {
            if (scope.getContext() == SearchScope.WORKSPACE_CONTEXT
                    && currentProject instanceof IExternalProject)
            {
                // If the current project is external, also search the last
                // project that was active.
                IProject lastProject = CMFactory.getManager()
                        .getLastProject();
                if (lastProject != null)
                    qProjects.add(lastProject.getSpecification().getPath()
                            .toOSString());
            }

            //Add the current project
            qProjects.add(currentProject.getSpecification().getPath()
                    .toOSString());

            // The cast requires a BaseProjectSpecification; any other specification type throws
            // ClassCastException. Each source contributes by kind: a link to a library project
            // adds that project, a plain library file is added only when libraryProject is true,
            // and a folder entry adds its resolved path as a folder. Sources without an entry and
            // kinds other than PATH and LIBRARY_FILE add nothing.
            ProjectSource[] sources = ((BaseProjectSpecification) currentProject
                    .getSpecification()).getAllSources();
            for (int i = 0; i < sources.length; i++)
            {
                ICMClassPathEntry entry = sources[i].getEntry();
                if (entry == null)
                    continue;

                switch (entry.getKind())
                {
                case PATH:
                case LIBRARY_FILE: {
                    IPath libProjectPath = entry.getLibraryProjectPath();
                    if (libProjectPath != null)
                    {
                        // this is a link to another library project, get the path and add into the references list
                        qProjects.add(libProjectPath.toOSString());
                    } else
                    {
                        //if it is a library file then only add it if the baseDefinition is from
                        //a library
                        if (entry.getKind() == ICMClassPathEntry.ClassPathKind.LIBRARY_FILE)
                        {
                            if (libraryProject)
                                qFiles.add(entry.getResolvedPath()
                                        .toOSString());
                        } else
                        {
                            //only folder/container classpaths
                            qFolders.add(entry.getResolvedPath().toOSString());
                        }
                    }
                    break;
                }
                }
            }
        }

        // In workspace context a library search adds the projects that reference the definition's
        // file, while any other workspace search adds projects containing one of the current
        // project's source paths. A package, language-tag or function definition with no file
        // scope adds no referencing projects here.
        if (scope.getContext() == SearchScope.WORKSPACE_CONTEXT && libraryProject)
        {
            //Add the projects referencing the definition's file
            if (fileScope != null)
            {
                IPath[] referencingProjects = currentProject
                        .getSpecification().getReferencingProjects(fileScope);
                for (IPath p : referencingProjects)
                {
                    qProjects.add(p.toOSString());
                }
            }
        }
        else if (scope.getContext() == SearchScope.WORKSPACE_CONTEXT)
        {
            // Add the projects that contain any of the current project's source paths.
            HashSet<IPath> srcContainers = new HashSet<IPath>();
            // Source paths go through a HashSet first, so a path listed twice triggers only one
            // workspace lookup.
            IPath[] containers = currentProject.getSpecification()
                    .getSourcePaths();
            for (int i = 0; i < containers.length; i++)
            {
                srcContainers.add(containers[i]);
            }

            if (srcContainers.size() > 0)
            {
                IPath[] paths = srcContainers.toArray(new IPath[0]);
                for (int s = 0; s < paths.length; s++)
                {
                    for (IPath p : CMFactoryInternal.getWorkspace()
                            .findProjectsContainingPath(currentProject,
                                    paths[s]))
                    {
                        qProjects.add(p.toOSString());
                    }
                }
            }
        }

        // This context searches the current project alone, with no classpath files or folders
        // added.
        if (scope.getContext() == SearchScope.PROJECT_CONTEXT_NO_CLASSPATH)
        {
            qProjects.add(currentProject.getSpecification().getPath()
                    .toOSString());
        }

        // Unregistered projects are collected first and then loaded together with the projects
        // they reference.
        Iterator<String> it = qProjects.iterator();
        List<IPath> projectsToBeRegistered = new ArrayList<IPath>();
        while(it.hasNext())
        {
        	String next = it.next();
            if (!CMFactoryInternal.getRegistrar().isProjectRegistered(new Path(next)))
                projectsToBeRegistered.add(new Path(next));
        }

        // load in all projects which we will search that aren't registered yet. 
        for (IPath projectPath : projectsToBeRegistered)
        {
            loadProject(projectPath, collector);
        }

        // finally, call "processAllDeferredUpdates" and "clearTransientIndices" 
        // so that any possible stale data is removed. 
        it = qProjects.iterator();
        while (it.hasNext())
        {
            String next = it.next();
            // Projects the manager still cannot find after loading are skipped; the casts require
            // each found project to be a Project.
            IProject project = CMFactoryInternal.getManager().getProjectFor(new Path(next));
            if (project != null)
            {
                ((Project)project).processAllDeferredUpdates();
                ((Project)project).clearTransientIndices();
            }
        }
        
        //decorate query and return it
        query.setSearchContext(scope.getContext());
        query.setFiles(qFiles.toArray(new String[0]));
        query.setFolders(qFolders.toArray(new String[0]));
        query.setProjects(qProjects.toArray(new String[0]));

        // The arrays handed to the query were built by toArray, so clearing the sets leaves the
        // query's paths intact.
        qProjects.clear();
        qFiles.clear();
        qFolders.clear();

        return query;
    }
    
    /**
     * Takes the project and loads it and all of its referenced projects into memory. 
     * 
     * @param projectPath Loads the given project and recurses down taking care of the projects referenced in it as well
     */
    private void loadProject(IPath projectPath, ISearchCollector collector)
    {
        loadProject(projectPath, collector, new HashSet<IPath>());
    }

    /**
     * Depth-first: referenced projects are registered before the project itself. The visiting set
     * holds projects entered in this call tree, so a cycle stops at the second visit. Example: A
     * references B and B references A; loading A marks A, loading B marks B, the nested visit to A
     * returns, then B registers and A registers. Locations that are not an Eclipse project
     * register nothing.
     */
    private void loadProject(IPath projectPath, ISearchCollector collector, HashSet<IPath> visiting)
    {
		if ( CMFactory.getRegistrar().isProjectRegistered( projectPath ) )
			return;

		// Projects already being loaded in this pass are skipped to stop cycles of references.
		if ( !visiting.add( projectPath ) )
			return;

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IContainer containerForLocation = root.getContainerForLocation( projectPath );
		
		if ( containerForLocation instanceof org.eclipse.core.resources.IProject )
		{
	        
			try
            {
                org.eclipse.core.resources.IProject[] referencedProjects = ((org.eclipse.core.resources.IProject)containerForLocation).getReferencedProjects();
                for(org.eclipse.core.resources.IProject referencedProject : referencedProjects)
                {
                    loadProject(referencedProject.getLocation(), collector, visiting);
                }
                CMFactory.getRegistrar().registerProject( projectPath, collector );
            }
            catch (CoreException e)
            {
            }
		}
    }

    private IOccurrence[] getOccurrences(IProject project,
            IDefinitionLink link, SearchScope scope, SearchFilter filter)
    {
        SearchCollector referenceCollector = new SearchCollector();
        getOccurrences(project, link, scope, filter, referenceCollector);
        return referenceCollector.getResults();
    }

    /**
     * Gets the number of files this class is capable of searching upon
     * 
     * @param progress
     * @return the total indexed file count of all data providers
     */
    private int getIndexedFileCount(ISearchProgressListener progress)
    {
        // Passes null in place of a query, so each provider reports its count without a query to
        // narrow it.
        int fileCount = 0;
        for (BaseSearchDataProvider provider : fDataProviders)
        {
            fileCount += provider.getIndexedFileCount(progress, null);
        }

        return fileCount;
    }

	/**
	 * Notifies all indices of resource removed.
	 * @param specification the removed resource.
	 */
    public void fileRemoved(IFileSpecification specification)
    {
        for (BaseSearchDataProvider provider : fDataProviders)
        {
            // A file no provider accepts produces no notification at all.
            if (provider.isIndexableFile(specification.getPath()))
                provider.fileRemoved(specification);
        }
    }

	/**
	 * Notifies all indices of resource added.
	 * @param specification the added resource.
	 */
    public void fileAdded(IFileSpecification specification)
    {
        for (BaseSearchDataProvider provider : fDataProviders)
        {
            if (provider.isIndexableFile(specification.getPath()))
                provider.fileAdded(specification);
        }
    }

	/**
	 * Notifies all indices of resource changed.
	 * @param specification the changed resource.
	 */
    public void fileChanged(IFileSpecification specification)
    {
        for (final BaseSearchDataProvider provider : fDataProviders)
        {
            if (provider.isIndexableFile(specification.getPath()))
                provider.fileChanged(specification);
        }
    }

    /**
     * Unlike the file events, every provider is told, with no check on whether it indexes anything
     * from that project.
     */
    public void projectDeleted(String projectPath)
    {
        for (BaseSearchDataProvider provider : fDataProviders)
        {
            provider.projectDeleted(projectPath);
        }
    }

    public boolean canIndexFile(final IFileSpecification specification)
    {
        // True as soon as one provider accepts the path; false when no provider is registered.
        return Iterables.any(fDataProviders,
                new Predicate<BaseSearchDataProvider>() {
                    public boolean apply(BaseSearchDataProvider provider)
                    {
                        return provider.isIndexableFile(specification.getPath());
                    }
                });
    }

    /**
     * Closes the Search Index
     */
    public void close()
    {
        for (BaseSearchDataProvider provider : fDataProviders)
        {
            provider.closeIndex();
        }
    }

    /**
     * Registers a search index for the project to the indicesMap.
     * 
     * @param project
     * @param indicesMap
     */
    public void addToIndicesMap(IProject project, Map<String, IIndex> indicesMap)
    {
        // Every SearchIndex uses the same ID, so a map already holding a search index has it
        // replaced by this one.
        SearchIndex newIndex = new SearchIndex(project, this);
        indicesMap.put(newIndex.getIndexID(), newIndex);
    }

    /**
     * Actual implementation of a query search index that will perform the
     * search.
     */
    private static class SearchIndex implements ISearchIndex
    {
        /**
         * The project fixes which project definition searches run against; text searches take the
         * project from the scope instead.
         */
        private final IProject project;
        private final SearchIndexGateway gateway;

        public SearchIndex(IProject project, SearchIndexGateway gateway)
        {
            this.project = project;
            this.gateway = gateway;
        }

        public String getIndexID()
        {
            return "searchIndex";
        }

        /**
         * Counts files across all providers of the shared gateway, not only those belonging to
         * this project.
         */
        public int getIndexedFileCount(ISearchProgressListener progress)
        {
            return gateway.getIndexedFileCount(progress);
        }

        public IOccurrence[] getOccurrences(IDefinition definition,
                SearchScope scope, SearchFilter filter)
        {
            return gateway.getOccurrences(project, definition, scope, filter);
        }

        public void getOccurrences(IDefinition definition, SearchScope scope,
                SearchFilter filter, ISearchCollector collector)
        {
            gateway.getOccurrences(project, definition, scope, filter,
                    collector);
        }

        public IOccurrence[] getOccurrences(IDefinitionLink link,
                SearchScope scope, SearchFilter filter)
        {
            return gateway.getOccurrences(project, link, scope, filter);
        }

        public void getOccurrences(IDefinitionLink link, SearchScope scope,
                SearchFilter filter, ISearchCollector collector)
        {
            gateway.getOccurrences(project, link, scope, filter, collector);
        }

        /**
         * The bound project is not passed on; the gateway reads the project from the scope.
         */
        public IOccurrence[] getTextualOccurrences(String name,
                SearchScope scope, SearchFilter filter)
        {
            return gateway.getTextualOccurrences(name, scope, filter);
        }
    }
}

package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionProvider;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProjectSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.ExternalProject;
import com.adobe.flexbuilder.codemodel.internal.project.FileSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.ICMClassPathEntry;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectSource;
import com.adobe.flexbuilder.codemodel.internal.search.BaseSearchDataProvider;
import com.adobe.flexbuilder.codemodel.internal.search.FuzzyTextSearchQuery;
import com.adobe.flexbuilder.codemodel.internal.search.IQuery;
import com.adobe.flexbuilder.codemodel.internal.search.ISearchDataProvider;
import com.adobe.flexbuilder.codemodel.internal.search.Query;
import com.adobe.flexbuilder.codemodel.internal.search.SearchCollector;
import com.adobe.flexbuilder.codemodel.internal.search.TextQuery;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.internal.tree.SWCFileNode;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.IFileSpecification;
import com.adobe.flexbuilder.codemodel.project.IIndexableFileListener;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISearchCollector;
import com.adobe.flexbuilder.codemodel.search.ISearchProgressListener;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class provides a consistent interface to various
 * data that are used across the search index for referencese
 * and declarations.
 * 
 */
public class SearchIndexGateway implements ISearchIndex
{
    /**
     * indices that are in charge of searching.
     */
    private List<ISearchDataProvider> fDataProviders;
    
    /**
     * Creates a new gateway with no data providers.
     */
    public SearchIndexGateway()
    {
        // The list is synchronized for single calls such as add, but the loops below iterate it
        // without holding its lock, so adding a provider while a search or file event is iterating
        // can fail the iteration.
        fDataProviders = Collections.synchronizedList(new LinkedList<ISearchDataProvider>());
    }
    
    /**
     * Adds a given index to the list.
     * 
     * @param index The index to add.
     */
    public void addDataProvider(ISearchDataProvider index)
    {
        // Providers are queried and notified in the order they were added; nothing here removes a
        // provider or rejects a duplicate, so adding one twice makes it see every event and query
        // twice.
        fDataProviders.add(index);
    }
    
    /**
     * {@inheritDoc}
     */
    public void getTextualOccurrences(String text, SearchScope scope, SearchFilter filter, ISearchCollector collector)
    {
        // Every path out of this method must pair this call with searchFinished, including the
        // early returns below, so collectors can rely on a begin and end bracket.
        collector.searchAboutToBegin();
        
        IQuery query = null;
        
        // The fuzzy distance from the filter is only read when fuzzy search is on; otherwise an
        // exact text query is built.
        if (filter.isFuzzyTextSearch())
        {
            query = new FuzzyTextSearchQuery(text, filter.getFuzzyTextSearchDistance());
        }
        else
        {
            query = new TextQuery(text);
        }
        
        IProject project = scope.getProject();
        
        if (project == null)
        {
            /* There's no project that was specified, so we're not going
             * to do anything.
             */
            collector.searchFinished();
            return;
        }
        
        // Textual search needs a file node under the scope's path to act as the base node for
        // createQuery; without one there is no library or project to derive the search sets from.
        IFileNode fileNode = project.findFileNodeInProject(scope.getPath());
        
        if (fileNode == null)
        {
            /* No file node was found for the scope's path, so there
             * is nothing to search from.
             */
            collector.searchFinished();
            return;
        }
        
        // createQuery can return null when the project cannot be resolved, in which case the
        // search ends with no results, as in the definition-based search.
        query = createQuery(query, fileNode, scope, filter, collector);
        
        if (query == null)
        {
            collector.searchFinished();
            return;
        }
        
        getOccurrencesInternal(scope, filter, collector, query);
    }
    
    /**
     * {@inheritDoc}
     */
    public IOccurrence[] getTextualOccurrences(String text, SearchScope scope, SearchFilter filter)
    {
        SearchCollector referenceCollector = new SearchCollector();
        getTextualOccurrences(text, scope, filter, referenceCollector);
        
        return referenceCollector.getResults();
    }
    
    /**
     * {@inheritDoc}
     */
    public void getOccurrences(IDefinition definition, SearchScope scope, SearchFilter filter, ISearchCollector collector)
    {
        // The definition is turned into a link so both entry points share one code path, including
        // the null checks on the link and its resolved target.
        getOccurrences(DefinitionLinkFactory.createLink(definition), scope, filter, collector);
    }
    
    /**
     * {@inheritDoc}
     */
    public IOccurrence[] getOccurrences(IDefinition definition, SearchScope scope, SearchFilter filter)
    {
        SearchCollector referenceCollector = new SearchCollector();
        getOccurrences(DefinitionLinkFactory.createLink(definition), scope, filter, referenceCollector);
        
        return referenceCollector.getResults();
    }
    
    /**
     * {@inheritDoc}
     */
    public void getOccurrences(IDefinitionLink link, SearchScope scope, SearchFilter filter, ISearchCollector collector)
    {
        collector.searchAboutToBegin();
        
        // A null link or a target that no longer resolves ends the search with no results, but the
        // begin and end notifications are still sent.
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
        
		IQuery query = new Query(targetDef);
		           
		query = createQuery(query, targetDef, scope, filter, collector);	

		// The link is resolved a second time here; only the null check on the query below can
		// differ from the earlier check on targetDef.
		IDefinition definition = link.resolveLink();
		        
		if ((definition == null) || (query == null))
		{
		    collector.searchFinished();
		    
			return;
		}
		
		// searchAboutToBegin has already been sent, and getOccurrencesInternal sends searchStarted
		// and searchFinished, so the collector receives the full sequence.
		getOccurrencesInternal(scope, filter, collector, query);
    }
    
    /**
     * Given a query, scope, filter, and collector, extract and report occurrences
     * from the various data providers.
     * 
     * @param scope The {@link SearchScope} for the query.
     * @param filter The {@link SearchFilter} for the query.
     * @param collector The {@link ISearchCollector} to pass results to.
     * @param query The query that contains the details on what to match against.
     */
    private void getOccurrencesInternal(SearchScope scope, SearchFilter filter, ISearchCollector collector, IQuery query)
    {
        // The count is only for progress reporting: the sum of every provider's indexed files for
        // wide scopes, or exactly 1 for a single-file scope, e.g. providers with 120 and 30 files
        // report 150.
        int count = 0;
        
        /* We need to count up the number of files here so that we know
         * how much to report to the search progress monitor for the
         * jobs.
         */
        if (scope.getContext() != SearchScope.FILE_CONTEXT)
        {
            /* Only do this loop if we are getting search outside of
             * the single file.
             */
            Iterator<ISearchDataProvider> s = fDataProviders.iterator();
            
            while (s.hasNext())
            {
                ISearchDataProvider sIndex = s.next();
                count += sIndex.getIndexedFileCount(collector);
            }
        }
        else
        {
            /* We're only working on one file so we 
             * report out progress of 1 file.
             */
            count = 1;
        }
        
        // searchStarted must come before any provider reports occurrences, so the count loop above
        // runs to completion first.
        collector.searchStarted(count);
    	
        Iterator<ISearchDataProvider> s = fDataProviders.iterator();
        
        while (s.hasNext())
        {
            ISearchDataProvider sIndex = s.next();
            
            /* If we're actually in the single-file search, we need to determine
             * if we actually should be searching that file with this data provider.
             */      
            if (scope.getContext() == SearchScope.FILE_CONTEXT)
            {
                /* If there's no path, or the data provider doesn't match
                 * the same extension of the file, skip it.
                 */
                if ((scope.getPath() == null) || !sIndex.getValidExtension().equals(scope.getPath().getFileExtension()))
                {                   
                    // In a file scope only providers whose extension matches the file are asked,
                    // e.g. a path ending in ".mxml" skips a provider registered for "as"; a null
                    // path skips every provider, so only start and finish are reported.
                    continue;
                }
            }
            
            sIndex.findOccurrences(query, filter, collector);
        }
        
        // This is the only place searchFinished is sent on a successful search, so a provider that
        // throws in findOccurrences leaves the collector without an end notification.
        collector.searchFinished();
    }
    
    /**
     * Given a raw query, the base node we're searching on, scope, filter, and collector,
     * generate a new query that contains all the filtering for the request.
     * 
     * @param query The raw query that we're going to fill out.
     * @param baseNode The node we're searching on.
     * @param scope The {@link SearchScope} for the query.
     * @param filter The {@link SearchFilter} for the query.
     * @param collector The {@link ISearchCollector} to receive the results.
     * @return The constructed query.
     */
    private IQuery createQuery(IQuery query, IASNode baseNode, SearchScope scope, SearchFilter filter, ISearchCollector collector)
    {
    	
        // Returning null from this method means the search cannot be scoped; callers must check
        // for it before using the query.
        IProject currentProject = scope.getProject();
        
        if (currentProject == null)
        {
            /* If someone is requesting a search and is trying to do
             * it out of the project context without specifying a root,
             * we don't have any files so we won't return anything.
             */
        	CMFactoryInternal.getWorkspace().log("Could not resolve project for search", new Exception());
        
            // A stack trace is logged so the caller that asked for a search without a project can
            // be located.
            return null;
        }
        else if (currentProject instanceof ExternalProject)
        {
            /* If we're working with an external project that doesn't
             * already exist within a known project, we should
             * probably use the current project as the one
             * that's going to be searched.
             * 
             * If we don't have a current project, then we probably don't
             * have a root file, and if we don't, there is nothing for us to
             * search against.
             */
            currentProject = ((ExternalProject)currentProject).getCurrentProject();
            
            if (currentProject == null)
            {
            	CMFactoryInternal.getWorkspace().log("Could not resolve project for search", new Exception());
            
                return null;
            }
        }
        
        /* This is to determine if we're searching something from
         * a library - no matter where it comes from - it needs to
         * search the entire workspace.
         */
        boolean fromLib = baseNode.getAncestorOfType(SWCFileNode.class) instanceof SWCFileNode;
        
        if (!fromLib)
        {
            /* We also check for if the project kind is a library
             * project because there might not be a definition
             * in one to pick up the SWC node.
             */
            IProject project = ((NodeBase)baseNode).getProject();
            
            if (project == null)
            {
                return null;
            }
            
            // Definitions from a library project may have no SWC ancestor, so the project kind
            // decides whether the node counts as library code.
            fromLib = project.getSpecification().isProjectKind(IProjectSpecification.ProjectKind.LIBRARY_PROJECT);
        }
        
        /* This will contain the set of files we're going to search.
         * By default, if there isn't any kind of a specialized scope,
         * only the file where the call to search is made from will
         * be searched against.
         */
        HashSet<IPath> qFiles = new HashSet<IPath>();
        
        /* This will contain a set of project specifiers to allow the
         * query to further extract definitions that pertain to a specific
         * set of projects that we want to search in.
         */
        HashSet<IPath> qProjects = new HashSet<IPath>();
        
        /* This will contain a list of folders that the query is going to
         * be matched against.
         */
        HashSet<IPath> qFolders = new HashSet<IPath>();
        
        // File context fills only qFiles; the project and workspace branches below do not run for
        // it, so the query is limited to that one path.
        if (scope.getContext() == SearchScope.FILE_CONTEXT)
        {
            /* This should only be searched out against a single
             * file.
             */
            if (scope.getPath() == null)
            {
            	CMFactoryInternal.getWorkspace().log("Path missing for file search", new Exception());
                
                return null;
            }
            
            qFiles.add(scope.getPath());
        }
        
        // Both project and workspace scopes include the current project and its class path;
        // workspace scope then widens the set further below.
        if ((scope.getContext() == SearchScope.PROJECT_CONTEXT) || 
            (scope.getContext() == SearchScope.WORKSPACE_CONTEXT))
        {
            /* If we're doing a scope of within the entire workspace,
             * we need to make sure that we include everything that
             * is in both the project and any of its related libraries.
             */
            qProjects.add(currentProject.getSpecification().getPath());
            
            // The cast assumes every project specification reached here is a
            // BaseProjectSpecification.
            ProjectSource[] sources = ((BaseProjectSpecification) currentProject.getSpecification()).getAllSources();
            
            for (int i = 0; i < sources.length; i++)
            {
                ICMClassPathEntry entry = sources[i].getEntry();
                
                /* If we're failing to resolve an entry that is necessary for
                 * a resolve, then discard it and move on.
                 */
                if (entry == null)
                {
                    continue;
                }
                
                switch (entry.getKind())
                {
                    /* The following two ClassPathKinds use the library
                     * project they come from, if there is one.
                     * 
                     * If there isn't, then their own resolved paths are used.
                     */
                    case LIBRARY_FILE:
                    case PATH:
                    {
                        /* We check if the library project path isn't null - 
                         * if it isn't, we should use that instead of the
                         * class file or path itself.
                         */
                        IPath libProjectPath = entry.getLibraryProjectPath();
                        
                        // A library file or path linked to a library project is searched through
                        // that project; without a link, a library file is added only when the
                        // search starts from library code, while a source path is always added as
                        // a folder.
                        if (libProjectPath == null)
                        {
                            /* If we're dealing with a library file that is stored
                             * within an SWC file, then the path will be the same
                             * as we need.
                             */
                            if (entry.getKind() == ICMClassPathEntry.ClassPathKind.LIBRARY_FILE)
                            {
                                if (fromLib)
                                {
                                    /* If we're searching something from the library, then
                                     * we need to search all other components in that
                                     * library.
                                     */
                                    qFiles.add(entry.getResolvedPath());                                
                                }
                            }
                            else
                            {
                                qFolders.add(entry.getResolvedPath());
                            }
                        }
                        else
                        {
                            /* We need to add the project path that we get the entry
                             * from instead.
                             */
                            qProjects.add(libProjectPath);
                        }
                        
                        break;
                    }
                    
                    /* Other entries are not needed for the search.
                     */
                    default:
                    {
                        break;
                    }
                }
            }
        }
        
        // Library code in workspace scope adds every project that references the base node, so
        // uses of a library definition in dependent projects are found.
        if ((scope.getContext() == SearchScope.WORKSPACE_CONTEXT) &&
            (fromLib))
        {
            /* If we're within the workspace context, and this
             * is coming out of a library project, then we need to make
             * sure that the entire workspace is searched again.
             * 
             * This will find all of the projects that depend on
             * the specific library and add that to our set of projects
             * that we're going to search against.
             */
            IPath[] referencingProjects = currentProject.getSpecification().getReferencingProjects(baseNode);
            
            qProjects.addAll(Arrays.asList(referencingProjects));
        }
        else if (scope.getContext() == SearchScope.WORKSPACE_CONTEXT)
        {        
            /* There are cases where project A can be depended on by B
             * but because B references a source folder outside of the original
             * containing folder for marker A, neither are dependent on each other.
             * 
             * We need to build a list of source folder roots that B will point to
             * in order to find all projects that contain them.
             */            
            HashSet<IPath> srcContainers = new HashSet<IPath>();
            
            /* Given the current project, we need to get all these available folders.
             */
            IPath[] containers = currentProject.getSpecification().getSourcePaths();
            
            for (int i = 0; i < containers.length; i++)
            {
                srcContainers.add(containers[i]);
            }
            
            /* If we have any entries, then we look those up to see if they fall
             * within a different project.
             */
            if (srcContainers.size() > 0)
            {
                // The paths are copied out of the set first, which drops duplicate source paths
                // before each is looked up in the workspace.
                IPath[] paths = srcContainers.toArray(new IPath[0]);
                
                for (int s = 0; s < paths.length; s++)
                {
                    /* We'll now find all the other projects that exist
                     * under each given location.
                     */
                    IPath[] projectsContainingPath = CMFactoryInternal.getWorkspace().findProjectsContainingPath(currentProject, paths[s]);
                    
                    if (projectsContainingPath.length > 0)
                    {
                        qProjects.addAll(Arrays.asList(projectsContainingPath));
                    }
                }
            }
        }
        
        // This scope adds only the current project and leaves files and folders empty, so no class
        // path entry is searched.
        if (scope.getContext() == SearchScope.PROJECT_CONTEXT_NO_CLASSPATH)
        {
            /* If we don't have to care about search against the classpath, then
             * just add the project that the user is rooted in.
             */
            qProjects.add(currentProject.getSpecification().getPath());
        }
       
        /* Given these set of project paths we've collected, we only want to
         * grab items that are registered.  
         * 
         * If they aren't, we need to make sure that they're registered properly.
         */
        for (IPath next : qProjects)
        {
            if (!CMFactoryInternal.getRegistrar().isProjectRegistered(next))
            {
                CMFactoryInternal.getRegistrar().registerProject(next, collector);
            }
            
            IProject project = CMFactoryInternal.getManager().getProjectFor(next);
            
            if (project != null)
            {
                /* We go through these projects and flush all the IChanges
                 * that would exist for the project that we're trying to
                 * do a search against so that all the changes are in fact
                 * picked up against everything that we're querying against.
                 */
                ((Project)project).processAllDeferredUpdates();
                
                /* As we process the updates above, we may also have created some indices
                 * that would have contained invalid information, so we
                 * need to clear those as well - those will be re-built when
                 * a request is made to get definitions from those indices.               
                 */
                ((Project)project).clearTransientIndices();
            }
        }
        
        if (scope.getPath() != null)
        {
            /* Before we query anything, we need to notify the manager that
             * the current file has been edited, so, we call fileChanged
             * to make sure that we have all processing done for a file
             * before other projects use it.
             */
            FileSpecification fileSpecification = new FileSpecification(scope.getPath().toOSString());
            
            /* If we're dealing with a file context, we can be more lax with
             * the changes that we're broadcasting out.  If we're doing something
             * broader than a file context search, then it should be recommitted to
             * the file so that things are all in working order.
             */
            if (scope.getContext() != SearchScope.FILE_CONTEXT)
            {
                /* Everything that is picked up by the search should all be
                 * brought up-to-date by this point.
                 */
                CMFactoryInternal.getManager().fileChanged(fileSpecification);
            }
        }
        
        /* Update the query so that we have the most
         * up-to-date version.
         */
        query.setFiles(qFiles.toArray(new IPath[0]));
        query.setFolders(qFolders.toArray(new IPath[0]));
        query.setProjects(qProjects.toArray(new IPath[0]));
        
        qProjects.clear();
        qFiles.clear();
        qFolders.clear();
        
        return query;
    }
    
    /**
     * {@inheritDoc}
     */
    public IOccurrence[] getOccurrences(IDefinitionLink link, SearchScope scope, SearchFilter filter)
    {
        SearchCollector referenceCollector = new SearchCollector();
        getOccurrences(link, scope, filter, referenceCollector);
        
        return referenceCollector.getResults();
    }
    
    /**
     * {@inheritDoc}
     */
    public IOccurrence[] getOccurrences(IDefinitionProvider provider, SearchScope scope, SearchFilter filter)
    {
        SearchCollector referenceCollector = new SearchCollector();
        getOccurrences(provider, scope, filter, referenceCollector);
        
        return referenceCollector.getResults();
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void getOccurrences(IDefinitionProvider provider, SearchScope scope, SearchFilter filter, ISearchCollector collector)
    {
        // The definition is only searched when it can be adapted to a link; otherwise the method
        // returns without calling the collector at all, not even to report begin or finish.
        IDefinition definition = provider.getDefinition();
        
        if (definition != null)
        {
            Object adapter = definition.getAdapter(IDefinitionLink.class);
            
            if (adapter != null)
            {
                getOccurrences((IDefinitionLink)adapter, scope, filter, collector);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public String getIndexID()
    {
        return "searchIndex";
    }
    
    /**
     * {@inheritDoc}
     */
    public void documentClosed(IProject project, IDocumentSpecification specification)
    {
        if ((specification == null) || (specification.getPath() == null))
        {
            return;
        }
        
        FileSpecification fileSpec = new FileSpecification(specification.getPath().toOSString());
        Iterator<ISearchDataProvider> iterator = fDataProviders.iterator();
        
        while (iterator.hasNext())
        {
            Object object = iterator.next();
            
            // Only BaseSearchDataProvider instances receive documentClosed, and only if they index
            // the closed file.
            if ((object instanceof BaseSearchDataProvider) && ((ISearchDataProvider)object).isIndexableFile(fileSpec))
            {
                ((BaseSearchDataProvider)object).documentClosed(project, fileSpec, specification);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void fileAdded(IProject project, IFileSpecification spec)
    {
        Iterator<ISearchDataProvider> iterator = fDataProviders.iterator();
        
        while (iterator.hasNext())
        {
            Object object = iterator.next();
            
            if (!(object instanceof ISearchDataProvider))
            {
                continue;
            }
            
            ISearchDataProvider dataProvider = (ISearchDataProvider)object;
            
            if (dataProvider.isIndexableFile(spec))
            {
                ((IIndexableFileListener)object).fileAdded(project, spec);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void fileChanged(IProject project, IFileSpecification spec)
    {
        // Changes and deletions under the project's output folder are ignored, so files in that
        // folder never reach the providers.
        if (project.getSpecification().isInOutputFolder(new Path(spec.getPath())))
        {
            return;
        }
        
        Iterator<ISearchDataProvider> iterator = fDataProviders.iterator();
        
        while (iterator.hasNext())
        {
            Object object = iterator.next();
            
            if (!(object instanceof ISearchDataProvider))
            {
                continue;
            }
            
            ISearchDataProvider dataProvider = (ISearchDataProvider)object;
            
            if (dataProvider.isIndexableFile(spec))
            {
                ((IIndexableFileListener)object).fileChanged(project, spec);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void fileDeleted(IProject project, IFileSpecification spec)
    {
        if (project.getSpecification().isInOutputFolder(new Path(spec.getPath())))
        {
            return;
        }
        
        Iterator<ISearchDataProvider> iterator = fDataProviders.iterator();
        
        while (iterator.hasNext())
        {
            Object object = iterator.next();
            
            if (!(object instanceof ISearchDataProvider))
            {
                continue;
            }
            
            ISearchDataProvider dataProvider = (ISearchDataProvider)object;
            
            if (dataProvider.isIndexableFile(spec))
            {
                ((IIndexableFileListener)object).fileDeleted(project, spec);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void afterBlockOperation()
    {
        Iterator<ISearchDataProvider> it = fDataProviders.iterator();
        
        while (it.hasNext())
        {
             ((IIndexableFileListener)it.next()).afterBlockOperation();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void beforeBlockOperation()
    {
        Iterator<ISearchDataProvider> it = fDataProviders.iterator();
        
        while (it.hasNext())
        {
             ((IIndexableFileListener)it.next()).beforeBlockOperation();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void beforeClose()
    {
        Iterator<ISearchDataProvider> it = fDataProviders.iterator();
        
        while (it.hasNext())
        {
             ((IIndexableFileListener)it.next()).beforeClose();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void beforeReset()
    {
        Iterator<ISearchDataProvider> it = fDataProviders.iterator();
        
        while (it.hasNext())
        {
             ((IIndexableFileListener)it.next()).beforeReset();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void afterProjectLoad()
    {
        Iterator<ISearchDataProvider> it = fDataProviders.iterator();
        
        while (it.hasNext())
        {
             ((IIndexableFileListener)it.next()).afterProjectLoad();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public int getIndexedFileCount(ISearchProgressListener listener)
    {
        Iterator<ISearchDataProvider> it = fDataProviders.iterator();
        
        int total = 0;
        
        while (it.hasNext())
        {
             Object next = it.next();
        
             // Every element of the list is already an ISearchDataProvider, so this check can
             // never skip anything.
             if (!(next instanceof ISearchDataProvider))
             {
                 /* Only collect indices of a given type.
                  */
                 continue;
             }
             
             total += ((ISearchDataProvider)next).getIndexedFileCount(listener);
        }
       
        return total;
    }
}

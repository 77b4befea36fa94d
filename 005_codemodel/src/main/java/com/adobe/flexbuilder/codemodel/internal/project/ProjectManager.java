package com.adobe.flexbuilder.codemodel.internal.project;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.internal.projects.CompilerProject;
import org.apache.flex.compiler.internal.workspaces.Workspace;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.workspaces.IInvalidationListener;
import org.apache.flex.utils.FilenameNormalization;
import com.adobe.flexbuilder.codemodel.CMCoreActivator;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.internal.as.indices.PackageNameIndex;
import com.adobe.flexbuilder.codemodel.internal.as.indices.VisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.internal.as.indices.tag.TagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ASParserASDocDelegate;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.common.Cacher;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectManager;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Tracks the open code-model projects, maps files, documents and compiler projects back to them,
 * and passes compiler invalidations on to project indices and definition links. Methods that
 * assert CMFactoryInternal.hasLockObject() expect the caller to hold that lock.
 */
public class ProjectManager implements IProjectManager
{
	public enum ResourceEvent
	{
		CHANGED,
		ADDED,
		REMOVED
	}

	/**
	 * Registered once on the compiler workspace in the constructor, so it gets each batch of
	 * invalidated definitions grouped by compiler project.
	 */
	private final class InvalidationListener implements IInvalidationListener
	{
		public final void definitionsChanged(Map<ICompilerProject, Collection<InvalidatedDefinition>> changedDefinitions)
		{
			for (Map.Entry<ICompilerProject, Collection<InvalidatedDefinition>> projectChangedDefinitions : changedDefinitions
					.entrySet())
			{
				Project cmProject = getCMProjectFor(projectChangedDefinitions.getKey());

				Collection<InvalidatedDefinition> invalidatedDefinitions = projectChangedDefinitions.getValue();

				if (cmProject != null)
					definitionsChangedInProject(cmProject, invalidatedDefinitions);

				// File-level definition links are dropped even when no code-model project matches
				// the compiler project, so links into unmanaged files are still invalidated.
				definitionChanged(invalidatedDefinitions);
			}
		}

		private void definitionChanged(Iterable<InvalidatedDefinition> invalidatedDefinitions)
		{
			for (InvalidatedDefinition invalidatedDefinition : invalidatedDefinitions)
			{
				String filename = invalidatedDefinition.getFilename();
				invalidateDefinitionLinksForFile(filename);
			}
		}

		/**
		 * The package-name index is cleared outright, while the tag index is invalidated only for
		 * the changed definitions and the visible-component index is only marked dirty. The casts
		 * assume each project registers these three indices under these exact keys.
		 */
		private void definitionsChangedInProject(Project cmProject,
				Collection<InvalidatedDefinition> invalidatedDefinitions)
		{
			if (cmProject != null)
			{
				PackageNameIndex packageNameIndex = (PackageNameIndex) cmProject.getIndex("packageName");
				packageNameIndex.clear();
				TagInformationIndex tagIndex = (TagInformationIndex) cmProject.getIndex("tagInfo");
				tagIndex.invalidateTagsForDefinitions(invalidatedDefinitions);
				VisibleComponentIndex visibleComponentIndex = (VisibleComponentIndex) cmProject.getIndex("visibleComponent");
				visibleComponentIndex.markDirty();
			}
		}
	}

	/**
	 * One-entry cache for getCMProjectForFile. The project is held weakly so a dropped project can
	 * still be collected; a cleared reference just falls through to a full lookup.
	 */
	private class LastProjectForFile
	{
		public LastProjectForFile(IPath path, IProject project)
		{
			this.path = path;
			this.project = new WeakReference<IProject>(project);
		}

		public IPath path;
		public WeakReference<IProject> project;
	}

	/**
	 * A collection of CMProjects that make up this FlexBuilder Code Model.
	 */
	protected ArrayList<Project> fProjects = new ArrayList<Project>();

	/**
	 * Keyed by filename. The inner WeakHashMap is used as a weak set, with null values, so a link
	 * that is no longer referenced elsewhere disappears by itself.
	 */
	private final Map<String, WeakHashMap<IDefinitionLink, Object>> filenameToDefinitionLinkMap;

	/**
	 * The project last matched by path; getProjectsIterator tries it first when it searches by
	 * file.
	 */
	private Project fCurrentProject;

	private LastProjectForFile fLastQueryInfo = null;

	private final Workspace fCompilerWorkspace = new Workspace();

	public ProjectManager()
	{
		fCompilerWorkspace.addInvalidationListener(new InvalidationListener());
		fCompilerWorkspace.setASDocDelegate(ASParserASDocDelegate.get());
		filenameToDefinitionLinkMap = new HashMap<String, WeakHashMap<IDefinitionLink, Object>>();
	}

	/**
	 * Get the CodeModel project objects as an iterator.
	 * 
	 * @return an iterator over the known projects
	 */
	public Iterator<Project> getProjects()
	{
		return fProjects.iterator();
	}

	/**
	 * Get the compiler workspace
	 * 
	 * @return the workspace
	 */
	public Workspace getWorkspace()
	{
		return fCompilerWorkspace;
	}

	/**
	 * Return the CodeModel project associated with the given
	 * {@link IProjectSpecification}, falling back to the external project.
	 * 
	 * @param projectSpec
	 *            the project specification
	 * @return the corresponding CodeModel project, or <code>null</code>
	 */
	public Project getCMProjectFor(IProjectSpecification projectSpec)
	{
		if (projectSpec == null)
			return null;

		Project result = getCMProjectFor(projectSpec.getPath());

		if (result != null)
		{
			return result;
		}

		IProject externalProject = getExternalProject();

		// Assumes getExternalProject() never returns null; a null here would throw.
		if (externalProject.getSpecification().equals(projectSpec))
		{
			return (Project) externalProject;
		}

		return null;
	}

	private void setCurrentProject(Project proj)
	{
		this.fCurrentProject = proj;
	}

	/**
	 * Return the CMProject that maps to the given <code>projectSpec.</code> This
	 * must always be called from within a synchronized block on
	 * CMFactory.get().lockObject().
	 * 
	 * @param projectSpec
	 *            - path to IProject
	 * @return a CMProject that maps to the given projectSpec, or <code>null</code> if
	 *         none exist.
	 * @see CMFactory#getLockObject()
	 */
	public Project getCMProjectFor(IPath projectSpec)
	{
		assert CMFactoryInternal.hasLockObject();
		if (fProjects != null && !fProjects.isEmpty() && projectSpec != null)
		{
			Project proj;
			for (Iterator<Project> it = fProjects.iterator(); it.hasNext();)
			{
				// The first project whose specification path matches wins, and it also becomes the
				// current project, which changes search order for later file lookups.
				if (projectSpec.equals((proj = it.next()).getSpecification().getPath()))
				{
					setCurrentProject(proj);
					return proj;
				}
			}
		}
		return null;
	}

	/**
	 * Matches by identity rather than equals, then falls back to the external project. Unlike the
	 * path lookup, this does not change the current project.
	 */
	public Project getCMProjectFor(ICompilerProject project)
	{
		if (fProjects == null)
			return null;

		for (Iterator iterator = fProjects.iterator(); iterator.hasNext();)
		{
			Project p = (Project) iterator.next();
			if (p.getCompilerProject() == project)
				return p;
		}

		IProject externalProject = getExternalProject();

		if (externalProject.getCompilerProject() == project)
			return (Project) externalProject;

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adobe.flexbuilder.codemodel.project.IProjectManager#getProjectFor(
	 * com.adobe.flexbuilder.codemodel.project.IProjectSpecification)
	 */
	@Override
	public IProject getProjectFor(IProjectSpecification projectSpec)
	{
		if (projectSpec == null)
			return null;

		return getCMProjectFor(projectSpec);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adobe.flexbuilder.codemodel.project.IProjectManager#getProjectFor(
	 * org.apache.flex.compiler.projects.ICompilerProject)
	 */
	@Override
	public IProject getProjectFor(ICompilerProject compilerProject)
	{
		if (compilerProject == null)
			return null;

		return getCMProjectFor(compilerProject);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adobe.flexbuilder.codemodel.project.IProjectManager#getProjectFor(
	 * org.eclipse.core.runtime.IPath)
	 */
	@Override
	public IProject getProjectFor(IPath projectSpec)
	{
		if (projectSpec == null)
			return null;

		return getCMProjectFor(projectSpec);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adobe.flexbuilder.codemodel.project.IProjectManager#getProjectForFile
	 * (org.eclipse.core.runtime.IPath)
	 */
	@Override
	public IProject getProjectForFile(IPath absoluteFilePath)
	{
		if (absoluteFilePath == null)
			return null;

		return getCMProjectForFile(absoluteFilePath);
	}

	public IProject getProjectForFile(String absoluteFilePath)
	{
		if (absoluteFilePath == null)
			return null;

		return getCMProjectForFile(new Path(absoluteFilePath));
	}

	/**
	 * Looks for a project that contains a file to which the specified
	 * definition belongs and returns its associated compiler maintained model
	 * project object. 
	 * 
	 * @param definition
	 *            Definition to find project for
	 * @return Compiler maintained model project that contains the definition.
	 */
	@Override
	public ICompilerProject getCompilerProjectForDefinition(IDefinition definition)
	{
		if (definition == null)
			return null;

		Iterator<Project> projects = getProjectsIterator();

		while (projects.hasNext())
		{
			Project cmProject = projects.next();
			CompilerProject compilerProject = (CompilerProject) cmProject.getCompilerProject();

			if (CodeModelSupport.containsDefinition(compilerProject, definition))
			{
				return compilerProject;
			}
		}

		IProject externalProject = getExternalProject();

		if (CodeModelSupport.containsDefinition(externalProject.getCompilerProject(), definition))
		{
			return externalProject.getCompilerProject();
		}

		return null;
	}

	@Override
	public ICompilerProject getCompilerProjectForFile(IPath absoluteFilePath)
	{
		IProject projectForFile = getProjectForFile(absoluteFilePath);
		if (projectForFile instanceof Project)
			return ((Project) projectForFile).getCompilerProject();
		else
			return CodeModelSupport.getDefaultProject();
	}

	public ICompilerProject getCompilerProjectForFile(IFileSpecification fileSpec)
	{
		if (fileSpec == null)
			return null;

		return getCompilerProjectForFile(new Path(fileSpec.getPath()));
	}

	public ICompilerProject getCompilerProjectForFile(String path)
	{
		if (path == null)
			return null;

		return getCompilerProjectForFile(new Path(path));
	}

	/**
	 * When a current project is set it comes first, so it is yielded twice: once at the head and
	 * again in list order. A duplicate does no harm to first-match lookups, and
	 * getCMProjectsForFile(String) removes it through ImmutableSet.
	 */
	private Iterator<Project> getProjectsIterator()
	{
		Iterator<Project> it = Iterators.emptyIterator();

		if (fProjects != null && !fProjects.isEmpty())
		{
			it = Iterators.concat(it, fProjects.iterator());
			if (this.fCurrentProject != null)
				it = Iterators.concat(Iterators.singletonIterator(fCurrentProject), it);
		}

		return it;
	}

	private IProject getCMProjectForFile(final IPath absoluteFilePath, final boolean includeClassAndLibPaths,
			final boolean includeIllegal)
	{
		return Iterators.getNext(getCMProjectsForFile(absoluteFilePath, includeClassAndLibPaths, includeIllegal), null);
	}

	private Iterator<Project> getCMProjectsForFile(final IPath absoluteFilePath, final boolean includeClassAndLibPaths,
			final boolean includeIllegal)
	{
		Iterator<Project> it = getProjectsIterator();

		// Filtering is skipped for an empty iterator; the result is the same, the predicate is
		// just never built.
		if (it.hasNext())
		{
			it = Iterators.filter(it, new Predicate<IProject>()
			{
				@Override
				public boolean apply(IProject project)
				{
					IProjectSpecification spec = project.getSpecification();
					assert spec != null;
					return spec.containsResource(absoluteFilePath, includeClassAndLibPaths, includeIllegal);
				}
			});
		}
		return it;
	}

	public Collection<IProject> getCMProjectsForFile(IFileSpecification absoluteFilePath)
	{
		return getCMProjectsForFile(absoluteFilePath.getPath());
	}

	public Collection<IProject> getCMProjectsForFile(String absoluteFilePath)
	{
		// Callers must pass an already normalized path; the assertion only runs with assertions
		// enabled.
		assert FilenameNormalization.normalize(absoluteFilePath).equals(absoluteFilePath);

		return ImmutableSet.copyOf(getCMProjectsForFile(new Path(absoluteFilePath), true, false));
	}

	/**
	 * Lookup order: cached last answer; projects owning the file directly; then including class
	 * and library paths; then the first project the platform workspace reports for the location;
	 * then the external project. Only the first two steps update the cache.
	 */
	public IProject getCMProjectForFile(IPath absoluteFilePath)
	{
		assert CMFactoryInternal.hasLockObject();

		// A null path throws here rather than returning null; the public overloads check for null
		// before they call this.
		if (fLastQueryInfo != null && absoluteFilePath.equals(fLastQueryInfo.path))
		{
			IProject project = fLastQueryInfo.project.get();
			if (project != null)
				return project;
		}

		IProject project = getCMProjectForFile(absoluteFilePath, false, false);
		if (project != null)
		{
			fLastQueryInfo = new LastProjectForFile(absoluteFilePath, project);
			return project;
		}
		project = getCMProjectForFile(absoluteFilePath, true, false);
		if (project != null)
		{
			fLastQueryInfo = new LastProjectForFile(absoluteFilePath, project);
			return project;
		}

		// Despite the name, these are project paths; only the first one is tried.
		IPath[] filesForLocation = CMFactoryInternal.getWorkspace().getProjectsForLocation(absoluteFilePath);
		if (filesForLocation != null && filesForLocation.length > 0)
		{
			Project projectForResource = getCMProjectFor(filesForLocation[0]);
			if (projectForResource != null)
				return projectForResource;
		}

		if (isExternalFile(absoluteFilePath))
			return getExternalProject();

		return null;
	}

	public IProject getCMProjectForFile(IFileSpecification fileSpec)
	{
		if (fileSpec == null)
			return null;

		return getCMProjectForFile(new Path(fileSpec.getPath()));
	}

	public IProject getProjectForSWC(IFileSpecification swcFile)
	{
		if (fProjects != null && !fProjects.isEmpty())
		{
			Iterator<Project> it = fProjects.iterator();
			Project proj = null;
			while (it.hasNext())
			{
				proj = it.next();
				// Returns the first project whose output is this SWC file. A null swcFile throws
				// once any project exists.
				if (proj.getSpecification().isOutputFile(new Path(swcFile.getPath())))
				{
					return proj;
				}
			}
		}
		return null;
	}

	@Override
	public IProject getProjectForDocument(IDocumentSpecification doc)
	{
		if (doc == null)
			return null;

		return getCMProjectForDocument(doc);
	}

	/**
	 * Map an open document to a CM project
	 */
	public IProject getCMProjectForDocument(IDocumentSpecification doc)
	{
		assert CMFactoryInternal.hasLockObject();
		return doc.getProject();
	}

	@Override
	public IProject getLastProject()
	{
		return this.fCurrentProject;
	}

	@Override
	public IPath getPathForDocument(IDocumentSpecification doc)
	{
		assert CMFactoryInternal.hasLockObject();
		return CMFactoryInternal.getCodeChangeProxy().getPathForDocument(doc);
	}

	@Override
	public IDocumentSpecification getDocumentForPath(IPath path)
	{
		assert CMFactoryInternal.hasLockObject();
		return CMFactoryInternal.getCodeChangeProxy().getDocumentForPath(path);
	}

	/**
	 * Register a mapping between an open document and its Path
	 */
	public void registerOpenDoc(IDocumentSpecification document, IPath path)
	{
		assert CMFactoryInternal.hasLockObject();
		assert path != null;

		// The document is connected before the lookup. A path that maps to no project and is not
		// external gets no compilation unit.
		CMFactoryInternal.getCodeChangeProxy().connect(document, path);

		// create a compilation unit for the open document
		IProject cmIProject = getCMProjectForFile(path);
		// this will actually create the Compilation Unit
		if (cmIProject != null)
			cmIProject.getDocumentCompilationUnit(path.makeAbsolute().toOSString());
	}

	public void unregisterOpenDoc(IDocumentSpecification document, IPath path)
	{
		assert CMFactoryInternal.hasLockObject();
		// The project is notified only when the proxy reports that it actually disconnected, so a
		// repeated close sends no second notification.
		if (CMFactoryInternal.getCodeChangeProxy().disconnect(document, path))
		{
			Project cmProject = (Project) getProjectForFile(path);
			if (cmProject != null)
			{
				cmProject.documentClosed(new FileDocumentSpecification(path.toOSString(), document));
			}
		}
	}

	/**
	 * An FDB project has been opened in the UI
	 * 
	 * @param spec
	 */
	public Project projectAdded(BaseProjectSpecification spec)
	{
		assert CMFactoryInternal.hasLockObject();
		// Each change to the project list clears the last-file cache, because its entry may point
		// to a project that no longer covers the file.
		fLastQueryInfo = null;

		Project newProj = new Project(fCompilerWorkspace, spec);
		fProjects.add(newProj);

		return newProj;
	}

	public void loadProject(Project project)
	{
		project.reset();
		project.load();
	}

	/**
	 * An FDB project has been removed in the UI
	 * 
	 * @param spec
	 */
	public void projectDeleted(BaseProjectSpecification spec)
	{
		assert CMFactoryInternal.hasLockObject();
		fLastQueryInfo = null;

		Project project = getCMProjectFor(spec);
		if (project != null)
		{
			projectDeleted(project);
		}
	}

	/**
	 * An FDB project has been closed in the UI
	 * 
	 * @param spec
	 */
	public void projectClosed(IProjectSpecification spec)
	{
		assert CMFactoryInternal.hasLockObject();
		fLastQueryInfo = null;

		Project project = getCMProjectFor(spec);
		if (project != null)
		{
			projectClosed(project);
		}
	}

	/**
	 * Close all existing projects (when a workspace is closed or otherwise
	 * taken offline)
	 */
	public void projectsClosed()
	{
		assert CMFactoryInternal.hasLockObject();
		fLastQueryInfo = null;

		for (Iterator<Project> it = fProjects.iterator(); it.hasNext();)
		{
			Project proj = it.next();
			// Passes true here, whereas single-project delete and close pass false.
			proj.close(true);
		}

		// The current project is cleared along with the list, since every project is now closed.
		fProjects.clear();
		this.fCurrentProject = null;
	}

	/**
	 * Notify the ProjectManager that this project has been discarded. Free
	 * resources and cached data
	 * 
	 * @param project
	 *            the project to be deleted.
	 */
	public void projectDeleted(Project project)
	{
		assert CMFactoryInternal.hasLockObject();
		fLastQueryInfo = null;

		if (project != null)
		{
			project.close(false);
			// Deletion also removes the on-disk cache; projectClosed keeps it so a reopened
			// project can reuse it.
			Cacher.deleteCache(project);
			fProjects.remove(project);
			if (fCurrentProject == project)
				this.fCurrentProject = null;
		}
	}

	/**
	 * Notify the ProjectManager that this project has been closed. Close it out
	 * and remove the references (but not the cache) so that it can be
	 * re-instantiated when the project is opened again.
	 * 
	 * @param project
	 *            the project to be closed.
	 */
	protected void projectClosed(Project project)
	{
		assert CMFactoryInternal.hasLockObject();
		fLastQueryInfo = null;

		if (project != null)
		{
			project.close(false);
			fProjects.remove(project);
			if (fCurrentProject == project)
				this.fCurrentProject = null;
		}
	}

	/**
	 * On every modification of an open document, we need to let the project
	 * know about the change so that the cache in the project can be updated or
	 * cleared in order to maintain data-consistency.
	 * 
	 * @param spec
	 *            the open document.
	 */
	public void documentChanged(IDocumentSpecification spec)
	{
		// Takes the lock itself, unlike the sibling handlers, which only assert that the caller
		// holds it.
		synchronized (CMFactoryInternal.getLockObject())
		{
			IPath path = this.getPathForDocument(spec);
			if (path != null)
			{
				// The document is wrapped as a file spec under its OS path, so the project sees
				// the buffer contents rather than the file on disk.
				IFileSpecification fileSpec = new FileDocumentSpecification(path.toOSString(), spec);
				IProject cmIProject = spec.getProject();

				if (cmIProject instanceof Project)
				{
					Project cmProject = (Project) cmIProject;
					cmProject.documentChanged(fileSpec);
				}
			}
		}
	}

	/**
	 * A file was added to the workspace.
	 * 
	 * @param spec
	 *            The file specification of the file which was added.
	 */
	public void fileAdded(IFileSpecification spec)
	{
		assert CMFactoryInternal.hasLockObject();

		// The compiler workspace is updated first so that its invalidation listener has already
		// run before the search index and SWC manager see the change.
		fCompilerWorkspace.fileAdded(spec);

		// update the search index
		CMFactoryInternal.getSearchIndexManager().fileAdded(spec);

		// notify SWC manager
		CMFactoryInternal.getSwcManager().updateSwc(spec);
	}

	/**
	 * A file changed in the workspace.
	 * 
	 * @param spec
	 *            The file specification of the file which was changed.
	 */
	public void fileChanged(IFileSpecification spec)
	{
		assert CMFactoryInternal.hasLockObject();

		fCompilerWorkspace.fileChanged(spec);

		// update the search index
		CMFactoryInternal.getSearchIndexManager().fileChanged(spec);

		// notify SWC manager
		CMFactoryInternal.getSwcManager().updateSwc(spec);
	}

	/**
	 * A file was removed from the workspace.
	 * 
	 * @param spec
	 *            The file specification of the file which was removed.
	 */
	public void fileRemoved(IFileSpecification spec)
	{
		assert CMFactoryInternal.hasLockObject();

		// No SWC update is made on removal, unlike add and change.
		fCompilerWorkspace.fileRemoved(spec);

		// update the search index
		CMFactoryInternal.getSearchIndexManager().fileRemoved(spec);
	}

	public Workspace getCompilerWorkspace()
	{
		return fCompilerWorkspace;
	}

	final void invalidateDefinitionLinksForFile(String filename)
	{
		// Removal takes the whole entry, so later links for this file start a fresh set.
		WeakHashMap<IDefinitionLink, Object> definitionLinks = filenameToDefinitionLinkMap.remove(filename);
		if (definitionLinks != null)
		{
			for (IDefinitionLink definitionLink : definitionLinks.keySet())
			{
				DefinitionLinkFactory.invalidateDefinitionLink(definitionLink);
			}
		}
	}

	public void addDefinitionLink(String filename, IDefinitionLink definitionLink)
	{
		WeakHashMap<IDefinitionLink, Object> definitionLinks = filenameToDefinitionLinkMap.get(filename);
		if (definitionLinks == null)
		{
			definitionLinks = new WeakHashMap<IDefinitionLink, Object>();
			filenameToDefinitionLinkMap.put(filename, definitionLinks);
		}
		// The value is unused; only the weak key matters.
		definitionLinks.put(definitionLink, null);
	}

	public boolean isExternalFile(IPath path)
	{
		if (getExternalProject().findFileNodeInProject(path) != null)
			return true;

		return false;
	}

	@Override
	public final IProject getExternalProject()
	{
		return CMFactoryInternal.getRegistrar().getExternalProject();
	}

	@Override
	public List<IDocumentSpecification> getOpenDocuments(IProject project)
	{
		// Returns an empty list for a project that is not a Project; open-document paths with no
		// registered document are skipped.
		List<IDocumentSpecification> openDocs = new ArrayList<IDocumentSpecification>(0);

		if (project instanceof Project)
		{
			Set<String> documents = ((Project) project).getOpenDocuments();

			for (String path : documents)
			{
				IDocumentSpecification documentSpec = getDocumentForPath(new Path(path));
				if (documentSpec != null)
				{
					openDocs.add(documentSpec);
				}
			}

			return openDocs;
		}

		return openDocs;
	}

    /**
     * The folder, in the code model's state location, that holds the sources the code model adds
     * to every project's class path (the language's global definitions). Classes found there are
     * not the project's own.
     * @return the folder's path
     */
    public IPath getExtraClassPath()
    {
        return Platform.getStateLocation(CMCoreActivator.getBundle()).append("extraClassPath"); //$NON-NLS-1$
    }
}

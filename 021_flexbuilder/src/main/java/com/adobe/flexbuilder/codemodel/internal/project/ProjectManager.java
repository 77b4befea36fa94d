/*
 * Keeps the list of code-model projects, resolves specifications, file paths and open documents to
 * those projects, and pushes file changes and removals into their project units. Each lookup walks
 * fProjects in the order projects were added and returns the first match. A successful lookup also
 * records that project as the shared project's current project, which is what getLastProject later
 * reports. A file event is first grouped by project unit, so a unit shared by several projects is
 * reparsed or updated once. Every project in the group then gets before/after callbacks around the
 * unit's remove and add steps. Many entry points assert that the code-model lock is held.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.CodeModelPlugin;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.internal.common.Cacher;
import com.adobe.flexbuilder.codemodel.internal.resourcehandlers.ResourceHandlerManager;
import com.adobe.flexbuilder.codemodel.internal.tree.FileNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectManager;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.util.ResourceLocalizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

public class ProjectManager implements IProjectManager
{
	/**
	 * Raw list of Project instances in the order they were added. Nothing prevents two projects
	 * with equal specifications, and lookups then always return the earlier one. Entries are
	 * removed by projectDeleted and projectClosed and cleared by projectsClosed.
	 */
	protected ArrayList fProjects;
	/**
	 * Stays null until initialize runs on a non-expired product. The lookups check it for null,
	 * but projectsClosed, projectDeleted and projectClosed call it directly, so they rely on
	 * initialize having created it.
	 */
	protected SharedProject fSharedProject;
	
	/**
	 * Holds the document-to-path mapping for open editors; this class only delegates to it.
	 */
	protected DocumentTracker fDocumentTracker;
	
	/**
	 * Constructs a ProjectManager.
	 */
	public ProjectManager()
	{
		fProjects = new ArrayList();
		
		fDocumentTracker = new DocumentTracker();
	}
	
	/**
	 * Must run before any method that closes the shared project; when the ASN bridge reports the
	 * product expired, fSharedProject stays null.
	 */
	public void initialize()
	{
		if (!ASNBridge.getDefault().isFlexBuilderExpired())
			fSharedProject = new SharedProject(new SharedProjectSpecification());
	}
	
	/**
	 * Returns null and adds nothing when expired, and the lock assertion only runs on the
	 * non-expired path. The new project is appended, so it loses ties in every lookup to projects
	 * added earlier.
	 */
	public Project projectAdded(BaseProjectSpecification spec)
	{
		if (!ASNBridge.getDefault().isFlexBuilderExpired())
		{
			assert CMFactory.hasLockObject();
			
			Project newProj = new Project(spec);
			fProjects.add(newProj);
			return newProj;
		}
		else
			return null;
	}
	
	/**
	 * Unlike projectClosed, this also deletes the project's on-disk cache before dropping it. A
	 * specification that matches no project is ignored.
	 */
	public void projectDeleted(BaseProjectSpecification spec)
	{
		assert CMFactory.hasLockObject();
		
		Project project = getCMProjectFor(spec);
		if (project != null)
		{
			// Remove the cache for the project
			Cacher.deleteCache(project);

			// Remove it from the list of projects and update the shared project
			projectDeleted(project);
		}
	}
	
	/**
	 * Closes without deleting the cache; an unknown specification is ignored.
	 */
	public void projectClosed(IProjectSpecification spec)
	{
		assert CMFactory.hasLockObject();
		
		Project project = getCMProjectFor(spec);
		if (project != null)
			projectClosed(project);
	}
	
	/**
	 * Returns a live iterator over the internal list; adding or removing projects while a caller
	 * still iterates makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	public Iterator getProjects()
	{
		return fProjects.iterator();
	}

	/**
	 * Linear search by equals against each project's specification. Returns null for a null
	 * specification or an empty list. A hit becomes the shared project's current project.
	 */
	public Project getCMProjectFor(IProjectSpecification projectSpec)
	{
		assert CMFactory.hasLockObject();
		
		if (fProjects != null && !fProjects.isEmpty() && projectSpec != null)
		{
			Project proj;
			for (Iterator it = fProjects.iterator(); it.hasNext(); )
			{
				proj = (Project) it.next();
				if (projectSpec.equals(proj.getSpecification()))
				{
					// We should set the current project any time we return a
					// project.
					if (fSharedProject != null)
						fSharedProject.setCurrentProject(proj);
					
					return proj;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A null Eclipse project yields null; otherwise a fresh specification is built and matched by
	 * equals.
	 */
	public IProject getProjectFor(org.eclipse.core.resources.IProject project)
	{
		if (project == null)
			return null;
		
		return getCMProjectFor(new ProjectSpecification(project));
	}
	
	public IProject getProjectFor(IProjectSpecification projectSpec)
	{
		if (projectSpec == null)
			return null;
		
		return getCMProjectFor(projectSpec);
	}
	
	public IProject getProjectForFile(IPath absoluteFilePath)
	{
		if (absoluteFilePath == null)
			return null;
		else
			return getCMProjectForFile(absoluteFilePath);
	}
	
	/**
	 * Returns the first project whose non-null specification contains the path under the given
	 * flags; projects with a null specification are skipped.
	 */
	private Project getCMProjectForFile(IPath absoluteFilePath, boolean includeClassAndLibPaths, boolean includeIllegal)
	{
		if (fProjects != null && !fProjects.isEmpty())
		{
			Project proj;
			IProjectSpecification spec;
			for (Iterator it = fProjects.iterator(); it.hasNext(); )
			{
				proj = (Project) it.next();
				spec = proj.getSpecification();
				if (spec != null)
				{
					if (spec.containsResource(absoluteFilePath, includeClassAndLibPaths, includeIllegal))
					{
						// We should set the current project any time we return a
						// project.
						if (fSharedProject != null)
							fSharedProject.setCurrentProject(proj);
						
						return proj;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Lookups widen in three passes, and illegal files are never accepted. Suppose a file lies in
	 * project B's source folder and on project A's library path, with A added first. The first
	 * pass ignores class and library paths and returns B. The second pass, which would return A,
	 * is never reached.
	 */
	public Project getCMProjectForFile(IPath absoluteFilePath)
	{
		assert CMFactory.hasLockObject();
		
		Project project = getCMProjectForFile(absoluteFilePath, false, false);
		if (project != null)
			return project;
		
		project = getCMProjectForFile(absoluteFilePath, true, false);
		if (project != null)
			return project;
		else
		{
			// Last attempt: look up the Eclipse project that owns the file
			// location
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// A location can map to several workspace files, for example through linked resources;
			// only the first one's project is tried.
			IFile[] files= workspace.getRoot().findFilesForLocation(absoluteFilePath);
			if(files != null && files.length > 0) 
			{
				org.eclipse.core.resources.IProject eclipseProject= files[0].getProject();
				return getCMProjectFor(new ProjectSpecification(eclipseProject));
			}
			else 
			{
				return null;
			}
		}
	}
	
	public IProject getProjectForDocument(IDocument doc)
	{
		if (doc == null)
			return null;
		else
			return getCMProjectForDocument(doc);
	}
	
	/**
	 * Yields null when the tracker has no path for the document.
	 */
	public Project getCMProjectForDocument(IDocument doc)
	{
		assert CMFactory.hasLockObject();
		
		IPath path = getPathForDocument(doc);
		if (path != null)
			return getCMProjectForFile(path);
		else
			return null;
	}
	
	/**
	 * Reports the project returned by the most recent successful lookup. It is null after that
	 * project was closed, or when no shared project exists.
	 */
	public IProject getLastProject()
	{
		if (fSharedProject != null)
			return fSharedProject.getCurrentProject();
		else
			return null;
	}
	
	public IPath getPathForDocument(IDocument doc)
	{
		assert CMFactory.hasLockObject();
		return fDocumentTracker.getPathForDocument(doc);
	}
	
	public IDocument getDocumentForPath(IPath path)
	{
		assert CMFactory.hasLockObject();
		return fDocumentTracker.getDocumentForPath(path);
	}
	
	/**
	 * Registers the passed document as an open document.  The path is used so that files do not
	 * have to be passed in as resources
	 * @param document The document to register as being open in an editor
	 * @param path The path of the document
	 */
	public void registerOpenDoc(IDocument document, IPath path)
	{
		assert CMFactory.hasLockObject();
		fDocumentTracker.registerOpenDoc(document, path);
	}
	
	/**
	 * Unregisters the passed document as being open in an editor.
	 * @return true if the document was found to be registered before the unregister
	 */
	public boolean unregisterOpenDoc(IDocument document)
	{
		assert CMFactory.hasLockObject();
		return fDocumentTracker.unregisterOpenDoc(document);
	}
	
	/**
	 * May be null if initialize never created the shared project.
	 */
	public SharedProject getSharedProject()
	{
		assert CMFactory.hasLockObject();
		return fSharedProject;
	}
	
	/**
	 * Closes all projects and the shared project.
	 */
	public void projectsClosed()
	{
		assert CMFactory.hasLockObject();
		
		Project proj;
		for (Iterator it = fProjects.iterator(); it.hasNext(); )
		{
			proj = (Project) it.next();
			// Whole-shutdown closes pass true, while single-project closes elsewhere pass false.
			proj.close(true);
		}
		// The list is cleared after the loop rather than entry by entry, because removing from an
		// ArrayList while its iterator is in use would throw.
		fProjects.clear();
		
		// Close the shared project as well
		fSharedProject.close(true);
	}
	
	/**
	 * Unlike projectClosed, this neither calls close on the project nor resets the current
	 * project. The shared project is closed with false even when project is null.
	 */
	protected void projectDeleted(Project project)
	{
		assert CMFactory.hasLockObject();
		
		if (project != null)
			fProjects.remove(project);
		
		fSharedProject.close(false);
	}
	
	protected void projectClosed(Project project)
	{
		assert CMFactory.hasLockObject();
		
		if (project != null)
		{
			project.close(false);
			
			// Remove it from list of projects, but if this was the
			// current project, set current project to null
			fProjects.remove(project);
			// Reset so getLastProject does not return a closed project.
			if (fSharedProject.getCurrentProject() == project)
				fSharedProject.setCurrentProject(null);
		}
		
		fSharedProject.close(false);
	}
	
	/**
	 * Builds a map from each project unit containing the file to the projects that share it. For
	 * example, if P1 and P2 both report unit U, the result is {U: [P1, P2]}, so U is handled once
	 * for both. HashMap iteration order, and thus unit processing order, is unspecified.
	 */
	private HashMap findAllProjectUnitsContaining(IFileSpecification fileSpec)
	{
		IPath absolutePath = new Path(fileSpec.getPath());
		
		assert CMFactory.hasLockObject();
		
		HashMap containingUnits = new HashMap();
		ArrayList projectsForUnit;
		
		for (Iterator projectIterator = fProjects.iterator(); projectIterator.hasNext();)
		{
			Project project = (Project)projectIterator.next();
			ProjectUnitNode[] projectUnits = project.getProjectUnitsForFile(absolutePath, true);
			for (int i = 0; i < projectUnits.length; i++)
			{
				projectsForUnit = null;
				if (containingUnits.containsKey(projectUnits[i]))
					projectsForUnit = (ArrayList)containingUnits.get(projectUnits[i]);
				else
					projectsForUnit = new ArrayList();
				
				projectsForUnit.add(project);
				// The put only matters for a newly created list; re-putting an existing list is
				// harmless.
				containingUnits.put(projectUnits[i], projectsForUnit);
			}
		}
		
		return containingUnits;
	}
	
	/**
	 * The unit check uses reference identity, not equals. A null node gives an empty set without
	 * consulting any project.
	 */
	public Set findAllProjectsContaining(IFileSpecification fileSpec, ProjectUnitNode projectUnitNode)
	{	
		assert CMFactory.hasLockObject();
		
		HashSet containingProjects = new HashSet();
		if (projectUnitNode != null)
		{
			for (Iterator projectIterator = fProjects.iterator(); projectIterator.hasNext();)
			{
				Project project = (Project)projectIterator.next();
				if (fileSpec.getProjectUnitForFile(project, false) == projectUnitNode)
					containingProjects.add(project);
			}
			return containingProjects;
		}
		else
			return containingProjects;
	}
	
	public IPath getExtraClassPath()
	{
		assert CMFactory.hasLockObject();
		
		ResourceLocalizer localizer = new ResourceLocalizer();
		// The path points to an entry named extraClassPath in the plugin's state location.
		File extraClassPath = localizer.getFileInStateLocation(CodeModelPlugin.getDefault(), "extraClassPath");
		try
		{
			return new Path(extraClassPath.getCanonicalPath()); 
		}
		catch (IOException e)
		{
			// getCanonicalPath may fail with IOException; the uncanonicalized path is used
			// instead.
			return new Path(extraClassPath.toString());
		}
	}
	
	public IPath[] getAllClassPaths()
	{
		assert CMFactory.hasLockObject();
		
		// Collect the class paths of all projects, without duplicates
		HashMap classPathMap = new HashMap();
		Project project;
		for (Iterator projects = fProjects.iterator(); projects.hasNext(); )
		{
			project = (Project)projects.next();
			if (project.getSpecification() != null)
			{
				IPath classPaths[] = project.getSpecification().getClassPaths();
				for (int i = 0; i < classPaths.length; i++)
					classPathMap.put(classPaths[i].toOSString(), classPaths[i]);
			}
		}
		
		return (IPath[])classPathMap.values().toArray(new IPath[0]);
	}
	
	/**
	 * Refreshes a file that has changed and updates its contribution to its project
	 * unit in all projects that contain it.
	 * 
	 * @param spec the file that changed
	 */
	public void fileChanged(IFileSpecification spec)
	{
		assert CMFactory.hasLockObject();
		
		HashMap containingUnits = findAllProjectUnitsContaining(spec);
		for (Iterator projectUnitIterator = containingUnits.keySet().iterator(); projectUnitIterator.hasNext();)
		{
			ProjectUnitNode projectUnit = (ProjectUnitNode)projectUnitIterator.next();
			ArrayList projectList = (ArrayList)containingUnits.get(projectUnit);				
			Project[] projects = (Project[])projectList.toArray(new Project[0]);
			// The public entry point always asks projects to reparse includers.
			fileChanged(spec, projectUnit, projects, true);
		}
	}
	
	/**
	 * Refreshes a file that has changed in a single project.
	 * 
	 * @param spec the file that changed
	 * @param project the project to update
	 */
	protected void fileChanged(IFileSpecification spec, Project project, boolean reparseIncluders)
	{
		Project[] projects = new Project[1];
		projects[0] = project;
		
		// Units are gathered across all projects, but only those whose list contains this project
		// are processed, and only this project receives callbacks for a shared unit.
		HashMap containingUnits = findAllProjectUnitsContaining(spec);
		for (Iterator projectUnitIterator = containingUnits.keySet().iterator(); projectUnitIterator.hasNext();)
		{
			ProjectUnitNode projectUnit = (ProjectUnitNode)projectUnitIterator.next();
			ArrayList projectList = (ArrayList)containingUnits.get(projectUnit);
			if (projectList.contains(project))
				fileChanged(spec, projectUnit, projects, reparseIncluders);
		}
	}
	
	/**
	 * Call order matters: beforeFileChanged for all projects, one reparse, delete callbacks around
	 * removeFile, add callbacks around addFile, then afterFileChanged. The old node is always
	 * removed and the new one added, even when they are the same object. In that case fileChanged
	 * is false and only loading projects see add callbacks.
	 */
	private void fileChanged(IFileSpecification spec, ProjectUnitNode projectUnit, Project[] projects, boolean reparseIncluders)
	{
		// Inform all projects that this file is about to change
		boolean isIncludeFile = false;
		for (int i = 0; i < projects.length; i++)
		{
			projects[i].beforeFileChanged(spec);
			// The file is parsed as an include if any project in the group treats it as one.
			if (projects[i].isIncludeFile(spec))
				isIncludeFile = true;
		}
		
		ReparseResult reparseResult = reparseSavedFile(projectUnit, spec, isIncludeFile);
		boolean fileChanged = reparseResult.getFileChanged();
		FileNode oldFile = reparseResult.getOldFile();
		FileNode newFile = reparseResult.getNewFile();
		List newIncludes = reparseResult.getNewIncludes();
		
		if (oldFile != null)
		{
			// Remove all definitions and file from the unit
			IDefinition[] oldTopLevelDefinitions = oldFile.getAllTopLevelDefinitions(false, true);
			for (int i = 0; i < projects.length; i++)
			{
				if (fileChanged)
					projects[i].beforeDeleteNode(oldFile, oldTopLevelDefinitions);
			}
			
			projectUnit.removeFile(oldFile);
			
			for (int i = 0; i < projects.length; i++)
			{
				if (fileChanged)
					projects[i].afterDeleteNode(oldFile, oldTopLevelDefinitions);
			}
		}
		
		if (newFile != null)
		{
			// Add all definitions and file to the unit
			IDefinition[] newTopLevelDefinitions = newFile.getAllTopLevelDefinitions(false, true);
			for (int i = 0; i < projects.length; i++)
			{
				// Projects still loading receive add callbacks even when the node was reused
				// unchanged.
				if (fileChanged || projects[i].isLoading())
					projects[i].beforeAddNode(newFile, newTopLevelDefinitions);
			}
			
			projectUnit.addFile(newFile);
			
			for (int i = 0; i < projects.length; i++)
			{
				if (fileChanged || projects[i].isLoading())
					projects[i].afterAddNode(newFile, newTopLevelDefinitions);
			}
		}
		
		// Mark the unit dirty when the file has changed
		if (fileChanged)
			projectUnit.setIsDirty(true);
			
		// Inform the project that the file has changed
		for (int i = 0; i < projects.length; i++)
		{
			projects[i].afterFileChanged(spec, fileChanged, reparseIncluders, newIncludes);
		}
	}
	
	/**
	 * A file counts as changed when the old and new nodes are different objects, compared by
	 * reference. So old null with a parsed new node is a change, while both null (file not found
	 * and parse failed) is not.
	 */
	private static class ReparseResult
	{
		private FileNode fOldFile;
		private FileNode fNewFile;
		private List fNewIncludes;
		
		public ReparseResult()
		{
		}
		
		public boolean getFileChanged()
		{
			if (fOldFile != fNewFile)
				return true;
			else
				return false;
		}
		
		public FileNode getOldFile()
		{
			return fOldFile;
		}
		
		public FileNode getNewFile()
		{
			return fNewFile;
		}
		
		public List getNewIncludes()
		{
			return fNewIncludes;
		}
		
		public void setOldFile(FileNode oldFile)
		{
			fOldFile = oldFile;
		}
		
		public void setNewFile(FileNode newFile)
		{
			fNewFile = newFile;
		}
		
		public void setNewIncludes(List newIncludes)
		{
			fNewIncludes = newIncludes;
		}
	}
	
	/**
	 * The old node is reused when the disk timestamp is not newer than its own. For example, disk
	 * 1000 against node 1200 reuses the node, and disk 1300 reparses it. A reused node leaves
	 * newIncludes null. A null parse result leaves the new file null, so the caller removes the
	 * old node without adding one.
	 */
	protected ReparseResult reparseSavedFile(ProjectUnitNode projectUnitForFile, IFileSpecification spec, boolean isIncludeFile)
	{
		ReparseResult result = new ReparseResult();
		
		result.setOldFile((FileNode)projectUnitForFile.findFileNode(spec.getPath()));
		
		FileNode newFile = null;
		
		// Keep the old file if it is not older than the file on disk
		long fileTimeStamp = spec.getLastModified();
		if (newFile == null && result.getOldFile() != null && fileTimeStamp <= result.getOldFile().getTimeStamp())
		{
			newFile = result.getOldFile();
			result.setNewFile(newFile);
		}
		if (newFile == null)
		{
			// Parse the file again
			ResourceHandlerManager.ParseResult parseResult = Project.parseFile(projectUnitForFile, spec, fileTimeStamp, true, isIncludeFile);
			if (parseResult != null)
			{
				result.setNewFile((FileNode)parseResult.getBaseNode());
				result.setNewIncludes(parseResult.getIncludeStatements());
				newFile = (FileNode)parseResult.getBaseNode();
			}
		}
		
		return result;
	}
	
	public void fileRemoved(IFileSpecification spec)
	{
		assert CMFactory.hasLockObject();
		
		fileRemoved(spec, true);
	}
	
	/**
	 * For each unit, beforeFileRemoved and afterFileRemoved reach every sharing project, even when
	 * the unit has no node for the file. Delete callbacks, removal and the dirty flag happen only
	 * when a node was found.
	 */
	private void fileRemoved(IFileSpecification spec, boolean reparseIncluders)
	{
		HashMap containingUnits = findAllProjectUnitsContaining(spec);
		for (Iterator projectUnitIterator = containingUnits.keySet().iterator(); projectUnitIterator.hasNext();)
		{
			ProjectUnitNode projectUnit = (ProjectUnitNode)projectUnitIterator.next();
			ArrayList projectList = (ArrayList)containingUnits.get(projectUnit);
			Project[] projects = (Project[])projectList.toArray(new Project[0]);
			for (int i = 0; i < projects.length; i++)
				projects[i].beforeFileRemoved(spec);
			
			// Now, remove it
			RemoveResult result = removeSavedFile(projectUnit, spec);
			
			FileNode oldFile = result.getOldFile();		
			if (oldFile != null)
			{
				// Remove all definitions and file from the unit				
				IDefinition[] topLevelDefinitions = oldFile.getAllTopLevelDefinitions(false, true);
				for (int i = 0; i < projects.length; i++)
					projects[i].beforeDeleteNode(oldFile, topLevelDefinitions);
				
				// Removal here is by path, whereas the change path removes by node.
				projectUnit.removeFile(spec.getPath());
				
				// Mark the unit dirty
				projectUnit.setIsDirty(true);
				
				for (int i = 0; i < projects.length; i++)
					projects[i].afterDeleteNode(oldFile, topLevelDefinitions);
			}
			
			// Inform projects that file is removed
			for (int i = 0; i < projects.length; i++)
				projects[i].afterFileRemoved(spec, reparseIncluders);
		}
	}
	
	/**
	 * Wraps the node found for a removed file; getFileChanged is true whenever that node is
	 * non-null.
	 */
	private static class RemoveResult
	{
		private FileNode fOldFile;
		
		public RemoveResult(FileNode oldFile)
		{
			fOldFile = oldFile;
		}
		
		public FileNode getOldFile()
		{
			return fOldFile;
		}
		
		public void setOldFile(FileNode oldFile)
		{
			fOldFile = oldFile;
		}
		
		public boolean getFileChanged()
		{
			if (fOldFile != null)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Only looks up the existing node; the caller performs the actual removal.
	 */
	protected RemoveResult removeSavedFile(ProjectUnitNode projectUnitForFile, IFileSpecification spec)
	{
		RemoveResult result = new RemoveResult(null);
		result.setOldFile((FileNode)projectUnitForFile.findFileNode(spec.getPath()));
		return result;
	}
	
	/**
	 * Forwards to every project in list order; afterBlockOperation mirrors it.
	 */
	public void beforeBlockOperation()
	{
		for (Iterator projectIterator = fProjects.iterator(); projectIterator.hasNext();)
		{
			Project project = (Project)projectIterator.next();
			project.beforeBlockOperation();
		}
	}
	
	public void afterBlockOperation()
	{
		for (Iterator projectIterator = fProjects.iterator(); projectIterator.hasNext();)
		{
			Project project = (Project)projectIterator.next();
			project.afterBlockOperation();
		}
	}
	
	/**
	 * Fan-out only; processDeferredIncluders forwards the matching completion call to every
	 * project.
	 */
	public void deferIncluders()
	{
		for (Iterator projectIterator = fProjects.iterator(); projectIterator.hasNext();)
		{
			Project project = (Project)projectIterator.next();
			project.deferIncluders();
		}
	}
	
	public void processDeferredIncluders()
	{
		for (Iterator projectIterator = fProjects.iterator(); projectIterator.hasNext();)
		{
			Project project = (Project)projectIterator.next();
			project.processDeferredIncluders();
		}
	}
}

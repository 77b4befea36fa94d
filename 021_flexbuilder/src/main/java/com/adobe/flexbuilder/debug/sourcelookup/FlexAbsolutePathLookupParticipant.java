/*
 * Resolves a Flex stack frame whose debugger path names an existing file on disk to the workspace
 * files at that location. If no workspace file matches, it falls back to a LocalFileStorage over
 * the disk file. findSourceElements canonicalizes the path, and
 * caseInsensitiveFindFilesForLocation checks every accessible project, plus each linked top-level
 * member of it, through addPathToListIfInContainer. When several files match, the project order
 * taken from the director's source containers picks the winner. That order is cached in
 * fAllReferencedProjects and cleared by sourceContainersChanged and dispose, and init must run
 * before any lookup because the director supplies both the duplicates setting and the containers.
 */
package com.adobe.flexbuilder.debug.sourcelookup;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;

public class FlexAbsolutePathLookupParticipant implements ISourceLookupParticipant {

	/**
	 * Shared zero-length result for objects that are not Flex frames and for frames that yield no
	 * element.
	 */
	private static final Object[] EMPTY_COLLECTION = new Object[0];

	/**
	 * Projects of the director's source containers in lookup order, each listed once; null means
	 * not built yet, and getProjectList rebuilds it on its next call.
	 */
	private List fAllReferencedProjects = null;

	/**
	 * Set by init and kept through dispose; read for the duplicates setting and for the source
	 * containers.
	 */
	private ISourceLookupDirector fDirector;
	public void init(ISourceLookupDirector director) {
		fDirector = director;
	}

    //-------------------------------------------------------------------------
    //
    //  Helper Methods
    //
    //-------------------------------------------------------------------------

    private IFile[] caseInsensitiveFindFilesForLocation(IPath locationOfTargetFile)
    {
		List listOfMatchingPaths = new ArrayList();
    	
		// The target must be absolute so it can be made relative to each container's location; the
		// check runs only with assertions enabled.
		assert(locationOfTargetFile.isAbsolute());

		//
		// Search all projects in the workspace, including their linked folders
		//
    	IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int iproject = 0; iproject < projects.length; iproject++)
		{
			IProject project = projects[iproject];
			// Closed or missing projects are skipped, since their location and members can't be
			// read.
			if (project.isAccessible())
			{
				// The project root is checked first, so files inside the project's own folder are
				// found here.
				addPathToListIfInContainer(locationOfTargetFile, listOfMatchingPaths, project);

				IResource[] members = null;
				// A failure to list members is ignored; members stays null and only the project
				// root is searched.
				try
				{
					members = project.members();
				}
				catch (CoreException e)
				{
					// ignore
				}
				if (members != null)
				{
					for (int imember = 0; imember < members.length; imember++)
					{
						IResource member = members[imember];
						
						// Linked members are checked on their own because a linked folder's
						// location can lie outside the project folder, where the root check would
						// not reach it.
						if (member.isLinked())
							addPathToListIfInContainer(locationOfTargetFile, listOfMatchingPaths, (IContainer)member);
					}
				}
			}
		}
    	
		return (IFile[])listOfMatchingPaths.toArray(new IFile[listOfMatchingPaths.size()]);
    }
    
	/**
	 * Adds the workspace resource at the target's location when that location can be expressed
	 * relative to the container's location; a result that is still absolute is treated as outside
	 * the container and adds nothing.
	 */
	private void addPathToListIfInContainer(IPath fullPathToTargetFile, List listOfMatchingPaths,
			IContainer container)
	{
		// A container with no local file system location is skipped.
		IPath containerLocation = container.getLocation();
		if (containerLocation != null)
		{
			IPath relativePathToTargetFile = PathUtils.absoluteToRelative(fullPathToTargetFile, containerLocation);
			if (!relativePathToTargetFile.isAbsolute())
			{
				// the file may be on disk without being known to the workspace
				IResource member = container.findMember(relativePathToTargetFile);
				// findMember gives null when the workspace holds no resource at that relative
				// path, so files that exist only on disk add nothing.
				if (member != null)
					listOfMatchingPaths.add(member);
			}
		}
	}

	public Object[] findSourceElements(Object object) throws CoreException {
		IFile[] files = null;
		if (object instanceof FlexStackFrame) {
			FlexStackFrame flexStackFrame = (FlexStackFrame)object;
			IPath fullPath = flexStackFrame.getFullPath();

			//
			// If the path from the debugger is absolute, and the file
			// actually exists in that path, then we can try to find it
			// as a linked resource in the workspace.
			//
			if (fullPath != null) {
				File osFile = fullPath.toFile();
				if (osFile.exists()) {
					try {
						// Canonicalizing resolves relative segments and links, so the path is
						// compared in the same form as the container locations.
						osFile = osFile.getCanonicalFile();
						fullPath = new Path(osFile.getCanonicalPath());

						files = caseInsensitiveFindFilesForLocation(fullPath);

						if (files != null && files.length > 0) {

							// Make sure that each file in the array actually exists.
							for (int i = 0; i < files.length; i++) {
								assert(files[i].exists());
							}

							// Check for multiple matches. The first project in the
							// source lookup path wins.
							if (files.length > 1) {
								// Example: a file matched in projects B and A, with A before B in
								// the lookup path, returns A's file; if no matching project is in
								// the list, the loop falls through to the checks below.
								Iterator projectIter = getProjectList().iterator();
								while (projectIter.hasNext()) {
									IProject project = (IProject)projectIter.next();
									for (int i = 0; i < files.length; i++) {
										if (files[i].getProject() == project) {
											return new Object[] { files[i] };
										}
									}
								}
							}

							// If they only want one, give 'em one.
							if (!fDirector.isFindDuplicates() && files.length != 1) {
								// Without duplicates wanted, several matches reduce to the first
								// one in workspace project order.
								return new Object[] {files[0]};
							}

							// At this point files holds one match, or every match when duplicates
							// are wanted.
							return files;
						}

						//
						// Return the file on disk if we can't find it in the project
						//

						return new Object[] {
							new LocalFileStorage(osFile)};

					} catch (IOException e) {
				}
			}
		}
		}
		// Reached for non-frame objects, a null path, a path naming no existing file, or an
		// IOException while canonicalizing, which is swallowed.
		return EMPTY_COLLECTION;
    }

	/**
	 * Synchronized, like sourceContainersChanged, so a reset cannot interleave with a build.
	 */
	private synchronized List getProjectList() {
			if (fAllReferencedProjects == null) {
			fAllReferencedProjects = new ArrayList();
			buildProjectList(fDirector.getSourceContainers());
		}
		return fAllReferencedProjects;
    }
    
	/**
	 * Walks the containers depth first, adding a container's project before those of its children,
	 * so the list follows the director's container order; a repeated project keeps its first
	 * position.
	 */
	private synchronized void buildProjectList(ISourceContainer[] sourceContainers) {
		for (int i = 0; i < sourceContainers.length; i++) {
			ISourceContainer sourceContainer = sourceContainers[i];
			IProject project = null;
			if (sourceContainer instanceof FlexProjectSourceContainer) {
				project = ((FlexProjectSourceContainer)sourceContainer).getProject();
			} else if (sourceContainer instanceof ProjectSourceContainer) {
			project = ((ProjectSourceContainer)sourceContainer).getProject();
		}
		if (project != null && ! fAllReferencedProjects.contains(project)) {
			fAllReferencedProjects.add(project);
		}
		try {
				// For a composite container this builds its children on first call; a failure is
				// logged and the walk moves on to the next sibling.
				ISourceContainer[] childContainers = sourceContainer.getSourceContainers();
			if (childContainers != null && childContainers.length > 0) {
				buildProjectList(childContainers);
			}
		} catch (CoreException e) {
				FlexDebugPlugin.log(e);
		}
	}
    }
    
    public String getSourceName(Object object) throws CoreException {
		// This participant is used only through findSourceElements; with assertions off, a call
		// just returns null.
		assert(false); // should never be called
		return null;
	}

	public void dispose() {
		// The next multi-match lookup rebuilds the project list from the director's current
		// containers.
		fAllReferencedProjects = null;
		// Don't null out the director because we need it for the fDirector.isFindDuplicates() call.
	}

	// ISourceLookupParticipant
	public synchronized void sourceContainersChanged(ISourceLookupDirector director) {
		// The rebuild is deferred to the next getProjectList call.
		fAllReferencedProjects = null;
	}
}

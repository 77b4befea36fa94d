package com.adobe.flexbuilder.debug.sourcelookup;

import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

/**
 * If a stack frame has a loaded absolute path, try to find IFile's with that path.
 * Prefer a file that is owned by a project that appears in the source lookup
 * director's source containers. If no such file is found, either return all of
 * the matching IFiles (if <code>director.isFindDuplicates()</code> is true) or
 * only the first one (otherwise). If no file can be found with the appropriate
 * path, then return an <em>external</em> file storage.
 */
public class FlexAbsolutePathLookupParticipant implements
		ISourceLookupParticipant
{

	private static final Object[] EMPTY_COLLECTION = new Object[0];

	/** The owning director. */
	private ISourceLookupDirector fDirector;

	/**
	 * Lazily filled by getProjectList and reset to null on dispose or when the source containers
	 * change, so the next lookup rebuilds it from the director's current containers.
	 */
	private List<IProject> fAllReferencedProjects = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#init(org.eclipse.debug.core.sourcelookup.ISourceLookupDirector)
	 */
	public void init(ISourceLookupDirector director)
	{
		fDirector = director;
	}

	/**
	 * Walks every accessible workspace project and its top-level linked folders, because a linked
	 * folder's location lies outside the project's own location and would not match through the
	 * project alone.
	 */
	private IFile[] caseInsensitiveFindFilesForLocation(
			IPath locationOfTargetFile)
	{

		List<IResource> listOfMatchingPaths = new ArrayList<IResource>();
		assert (locationOfTargetFile.isAbsolute());
		
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		for (IProject project : projects)
		{
			if (project.isAccessible())
			{
				// A path outside the container comes back from absoluteToRelative still absolute
				// and is skipped.
				addPathToListIfInContainer(locationOfTargetFile,
						listOfMatchingPaths, project);
				IResource[] members = (IResource[]) null;
				try
				{
					members = project.members();
				}
				catch (CoreException e)
				{
				}
				if (members != null)
				{
					for (IResource r : members)
					{
						if (r.isLinked() && r instanceof IContainer)
						{
							addPathToListIfInContainer(locationOfTargetFile,
									listOfMatchingPaths, (IContainer) r);
						}
					}
				}
			}
		}
		return listOfMatchingPaths.toArray(new IFile[listOfMatchingPaths.size()]);
	}

	private void addPathToListIfInContainer(IPath fullPathToTargetFile,
			List<IResource> listOfMatchingPaths,
			IContainer container)
	{
		IPath containerLocation = container.getLocation();
		if (containerLocation != null)
		{
			IPath relativePathToTargetFile = PathUtils.absoluteToRelative(
					fullPathToTargetFile, containerLocation);
			if (!relativePathToTargetFile.isAbsolute())
			{
				// Convert the relative path to a file path for
				// looking up by filename in the project.
				IResource member = container.findMember(relativePathToTargetFile);
				if (member != null)
				{
					listOfMatchingPaths.add(member);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#findSourceElements
	 * (java.lang.Object)
	 */
	public Object[] findSourceElements(Object object) throws CoreException
	{
		if (object instanceof FlexStackFrame)
		{
			FlexStackFrame flexStackFrame = (FlexStackFrame)object;
			IPath fullPath = flexStackFrame.getFullPath();

			if (fullPath != null)
			{
				// Find a file or list of matching files.
				File osFile = fullPath.toFile();
				if (osFile.exists())
				{
					try
					{
						// Canonicalising resolves symbolic links and "." or ".." segments, so the
						// path compared against container locations has the file system's real
						// form.
						osFile = osFile.getCanonicalFile();
						fullPath = new Path(osFile.getCanonicalPath());
						// Use our own implementation of finding
						// files by location that allows case
						// insensitivity
						IFile[] files = caseInsensitiveFindFilesForLocation(fullPath);
						if (files != null && files.length > 0)
						{
							for (int i = 0; i < files.length; i++)
							{
								assert (files[i].exists());
							}
							// With several matches, the first file whose project appears in the
							// director's containers wins, and projects are taken in container
							// order rather than file order.
							if (files.length > 1)
							{
								List<IProject> projectList = getProjectList();
								for (IProject project : projectList)
								{
									for (IFile file : files)
									{
										if (file.getProject() == project) return new Object[] { file };
									}
								}
							}
							// Reaching this line with more than one file means none belonged to a
							// listed project, so without duplicate finding only the first match is
							// returned.
							if (!fDirector.isFindDuplicates() && files.length != 1) return new Object[] { files[0] };
							return files;
						}
						// The file exists on disk but lies in no workspace container, so it is
						// wrapped as external storage.
						return new Object[] { new LocalFileStorage(osFile) };
					}
					catch (IOException e)
					{
					}
				}
			}

		}

		return EMPTY_COLLECTION;
	}

	private synchronized List<IProject> getProjectList()
	{
		if (fAllReferencedProjects == null)
		{
			fAllReferencedProjects = new ArrayList<IProject>();
			buildProjectList(fDirector.getSourceContainers());
		}
		return fAllReferencedProjects;
	}

	/**
	 * Recurses into nested containers; the contains check keeps each project only once when
	 * several containers name the same project.
	 */
	private synchronized void buildProjectList(ISourceContainer[] sourceContainers)
	{
		for (ISourceContainer sourceContainer : sourceContainers)
		{
			IProject project = null;
			if (sourceContainer instanceof FlexProjectSourceContainer)
			{
				project = ((FlexProjectSourceContainer)sourceContainer).getProject();
			}
			else if (sourceContainer instanceof ProjectSourceContainer)
			{
				project = ((ProjectSourceContainer)sourceContainer).getProject();
			}

			if (project != null && !fAllReferencedProjects.contains(project))
			{
				fAllReferencedProjects.add(project);
			}

			try
			{
				ISourceContainer[] nestedSourceContainers = sourceContainer.getSourceContainers();

				if (nestedSourceContainers != null && nestedSourceContainers.length > 0)
				{
					buildProjectList(nestedSourceContainers);
				}
			}
			catch (CoreException e)
			{
				GlobalLog.log("Error building project list", e);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#getSourceName
	 * (java.lang.Object)
	 */
	public String getSourceName(Object object) throws CoreException
	{
		assert (false);
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#dispose()
	 */
	public void dispose()
	{
		fAllReferencedProjects = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#sourceContainersChanged
	 * (org.eclipse.debug.core.sourcelookup.ISourceLookupDirector)
	 */
	synchronized public void sourceContainersChanged(ISourceLookupDirector director)
	{
		fAllReferencedProjects = null;
	}

}

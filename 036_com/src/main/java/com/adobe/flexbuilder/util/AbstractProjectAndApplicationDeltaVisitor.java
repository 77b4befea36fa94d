/*
 * Walks an Eclipse resource delta and turns project and application-file events into overridable
 * hook calls that do nothing by default. A PROJECT node stores the project and its application
 * files in fields. The FILE nodes visited below it are matched against that stored array, so the
 * walk relies on a project being visited before its files. The project hooks return whether the
 * visitor descends into that project's children.
 */
package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public abstract class AbstractProjectAndApplicationDeltaVisitor implements IResourceDeltaVisitor
{
	IActionScriptProject project;
	IFile[] applications = new IFile[0];

	@Override
	public boolean visit(IResourceDelta delta) throws CoreException
	{
		IResource resource = delta.getResource();
		int i, kind = delta.getKind();
		switch (resource.getType())
		{
			case IResource.PROJECT:

				project = FlexProjectManager.getActionScriptOrFlexProject(resource);
				if (project != null)
				{
					applications = project.getApplicationFiles();
				}

				kind = delta.getKind();
				if (kind == IResourceDelta.ADDED)
				{
					// An ADDED delta flagged MOVED_FROM is the destination side of a move, so it
					// is reported once as a move with the old path rather than as an addition.
					if ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0)
					{
						return projectMoved(delta, delta.getMovedFromPath());
					}
					return projectAdded(delta);
				}
				else if (kind == IResourceDelta.REMOVED)
				{
					// The REMOVED side of a move is not reported as a removal.
					if ((delta.getFlags() & IResourceDelta.MOVED_TO) == 0)
					{
						return projectRemoved(delta);
					}
				}
				else if (kind == IResourceDelta.CHANGED)
				{
					return projectChanged(delta);
				}
				assert false;
				return true;
			case IResource.FILE:
				// Linear search in which i reaches applications.length only when no entry matches.
				// For example, three applications and no match leave i at 3, and such a file is
				// skipped.
				for (i = 0; i < applications.length; i++)
				{
					if (applications[i].equals(resource))
						break;
				}
				if (i == applications.length)
					return true;

				kind = delta.getKind();

				if (kind == IResourceDelta.ADDED)
				{
					if ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0)
						applicationMoved(delta, delta.getMovedFromPath());
					else
						applicationAdded(delta);
				}
				else if (kind == IResourceDelta.REMOVED)
				{
					if ((delta.getFlags() & IResourceDelta.MOVED_TO) == 0)
						applicationRemoved(delta);
				}
				else if (kind == IResourceDelta.CHANGED)
				{
					applicationChanged(delta);
				}
				return true;
			// Folders and the workspace root only pass through, so the walk reaches the files
			// beneath them.
			case IResource.FOLDER:
				return true;
			case IResource.ROOT:
				return true;
			default:
				assert false;
				return true;
		}
		
	}

	public boolean projectAdded(IResourceDelta delta) throws CoreException
	{
		return true;
	}

	public boolean projectChanged(IResourceDelta delta) throws CoreException
	{
		return true;
	}

	public boolean projectMoved(IResourceDelta deltaWithDestResource, IPath movedFrom) throws CoreException
	{
		return true;
	}

	public boolean projectRemoved(IResourceDelta delta) throws CoreException
	{
		return true;
	}

	public void applicationAdded(IResourceDelta delta) throws CoreException
	{
	}

	public void applicationChanged(IResourceDelta delta) throws CoreException
	{
	}

	public void applicationMoved(IResourceDelta deltaWithDestResource, IPath movedFrom) throws CoreException
	{
	}

	public void applicationRemoved(IResourceDelta delta) throws CoreException
	{
	}

}

package com.adobe.flexbuilder.importartwork.ui.importWizards;

import com.adobe.flexbuilder.project.FlexProjectManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the import destination tree: the open projects of the workspace that are
 * ActionScript or Flex projects, and below them their folders.
 */
public class FlexProjectsContentProvider implements ITreeContentProvider
{
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof IWorkspace)
		{
			List<IProject> projects = new ArrayList<IProject>();
			for (IProject project : ((IWorkspace)inputElement).getRoot().getProjects())
			{
				// Closed projects are left out, and so is any project that the project manager
				// does not report as ActionScript or Flex.
				if (project.isOpen() && FlexProjectManager.getActionScriptOrFlexProject(project) != null)
					projects.add(project);
			}
			return projects.toArray();
		}
		// Any other input is handled as a parent, so a project or folder given as input lists its
		// folders.
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement)
	{
		if (parentElement instanceof IContainer && ((IContainer)parentElement).isAccessible())
		{
			List<IResource> folders = new ArrayList<IResource>();
			try
			{
				for (IResource member : ((IContainer)parentElement).members())
				{
					// Only folders are listed, and any name starting with a dot is hidden, such as
					// .settings.
					if (member.getType() == IResource.FOLDER && !member.getName().startsWith(".")) //$NON-NLS-1$
						folders.add(member);
				}
			}
			catch (CoreException e)
			{
				// An unreadable container shows no children.
			}
			return folders.toArray();
		}
		// Files, inaccessible containers and non-resource objects have no children.
		return new Object[0];
	}

	public Object getParent(Object element)
	{
		if (element instanceof IResource)
			return ((IResource)element).getParent();
		return null;
	}

	public boolean hasChildren(Object element)
	{
		// The container's members are read again for every hasChildren call.
		return getChildren(element).length > 0;
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
}

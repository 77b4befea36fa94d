/*
 * Lists the top-level resources of a workspace project that has either the Flex or the
 * ActionScript nature, filtering them through an SFileExtractor and an SFolderExtractor.
 * extractDefault takes the first element selected in the active workbench page and resolves it to
 * a resource, either directly or through IAdaptable. It returns that resource's project only when
 * the project has one of the two natures, and null otherwise. A failed nature lookup is logged and
 * counts as an invalid project.
 */
package com.adobe.flexbuilder.ajaxbridge.extract;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Extracts the contents of Flex and ActionScript projects
 * */
public class SProjectExtractor extends SAbstractExtractor
{
	/**
	 * These nature IDs are passed to IProject.hasNature, and a project needs at least one of them.
	 */
	private final String AS_NATURE = "com.adobe.flexbuilder.project.actionscriptnature";
	private final String FLEX_NATURE = "com.adobe.flexbuilder.project.flexnature";

	public SProjectExtractor ()
	{
		init ();
	}

	/**
	 * Retrieve the default project selected
	 * 
	 */
	@Override
	public Object extractDefault ()
	{
		IResource result = null;
		ISelection currentSelection = extractCurrentSelection ();
		IResource currentResource = extractResource (currentSelection);

		// A non-structured selection, a selected element that is not a resource or adaptable, or a
		// null adapter all reach this point as null, so no project is returned.
		if (currentResource != null)
		{
			IProject project = extractProject (currentResource);

			if (validateProject (project))
			{
				result = project;
			}
		}

		return result;
	}

	@Override
	public Object[] extractRawChildren (Object parent)
	{
		Object[] ret = new Object[0];

		if (isValidProject (parent))
		{
			IContainer project = (IContainer) parent;

			try
			{
				// A CoreException from members is logged and the empty array is returned.
				ret = project.members ();
			}
			catch (CoreException e)
			{
				GlobalLog.log (null, e);
			}
		}

		return ret;
	}

	@Override
	public boolean isCompatible (Object element)
	{
		return AjaxBridge.isProject (element);
	}

	@Override
	public boolean isValid (Object element)
	{
		return isValidProject (element);
	}

	private ISelection extractCurrentSelection ()
	{
		return PlatformUI.getWorkbench ().getActiveWorkbenchWindow ()
			.getActivePage ().getSelection ();
	}

	private IProject extractProject (IResource resource)
	{
		return resource.getProject ();
	}

	private IResource extractResource (ISelection sel)
	{
		if (!(sel instanceof IStructuredSelection))
		{
			return null;
		}

		IStructuredSelection ss = (IStructuredSelection) sel;
		// With a multi-selection, only the first element is considered.
		Object element = ss.getFirstElement ();

		if (element instanceof IResource)
		{
			return (IResource) element;
		}

		if (!(element instanceof IAdaptable))
		{
			return null;
		}

		IAdaptable adaptable = (IAdaptable) element;
		// getAdapter returns null when the element cannot adapt to a resource. That null is passed
		// back to extractDefault.
		Object adapter = adaptable.getAdapter (IResource.class);

		return (IResource) adapter;
	}

	private void init ()
	{
		SAbstractExtractor fileFilter = new SFileExtractor ();
		SAbstractExtractor folderFilter = new SFolderExtractor ();

		// extractChildren consults the filters in insertion order and stops at the first
		// compatible filter that rejects a child.
		this.addExtractFilter (fileFilter);
		this.addExtractFilter (folderFilter);
	}

	private boolean isValidProject (Object input)
	{
		if (AjaxBridge.isProject (input) && validateProject ((IProject) input))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean validateProject (IProject project)
	{
		boolean success = false;

		try
		{
			boolean isFlexProject = project.hasNature (FLEX_NATURE);
			boolean isAsProject = project.hasNature (AS_NATURE);

			// Either nature is enough. For example, a project carrying only AS_NATURE is accepted.
			success = isFlexProject || isAsProject;
		}
		catch (CoreException e)
		{
			// The failure is logged and success stays false, so the project is treated as invalid.
			GlobalLog.log (null, e);
		}

		return success;
	}
}

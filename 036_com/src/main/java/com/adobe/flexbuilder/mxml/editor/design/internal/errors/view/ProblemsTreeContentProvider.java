package com.adobe.flexbuilder.mxml.editor.design.internal.errors.view;

import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeProblemsViewContributor;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the design mode problems tree: the input is the IDesignModeErrorHandler, whose
 * problem details (one per project) are the top nodes; every node's children are its problem
 * details.
 */
public class ProblemsTreeContentProvider implements ITreeContentProvider
{
	/**
	 * One shared empty array; a zero-length array cannot be changed by callers.
	 */
	private static final Object[] NO_CHILDREN = new Object[0];

	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof IDesignModeErrorHandler)
			return toArray(((IDesignModeErrorHandler)inputElement).getProblemDetails());
		// Any other input is treated as a node, so a single contributor works as input too.
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement)
	{
		if (parentElement instanceof IDesignModeProblemsViewContributor)
		{
			IDesignModeProblemsViewContributor contributor = (IDesignModeProblemsViewContributor)parentElement;
			// A leaf node has no children even if it holds problem details.
			if (!contributor.isLeafNode())
				return toArray(contributor.getProblemDetails());
		}
		return NO_CHILDREN;
	}

	/**
	 * Parents are not tracked; the tree keeps its own.
	 */
	public Object getParent(Object element)
	{
		return null;
	}

	public boolean hasChildren(Object element)
	{
		// Goes through getChildren so the expand arrow always matches what is shown; each call
		// copies the child list.
		return getChildren(element).length > 0;
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	private static Object[] toArray(ArrayList<IDesignModeProblemsViewContributor> inList)
	{
		return inList == null ? NO_CHILDREN : inList.toArray();
	}
}

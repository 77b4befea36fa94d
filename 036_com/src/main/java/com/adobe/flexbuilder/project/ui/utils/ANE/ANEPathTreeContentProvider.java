package com.adobe.flexbuilder.project.ui.utils.ANE;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content of the ANE view: the input (the project's ANE working copy) and every node below it
 * are IANEDataContributors, which give their children for the shared context.
 */
public class ANEPathTreeContentProvider implements ITreeContentProvider
{
	/**
	 * Returned for any node that is not an IANEDataContributor or whose contributor gives null
	 * children, so the viewer never gets null.
	 */
	private static final Object[] NO_CHILDREN = new Object[0];

	ANEContext aneContext;

	public ANEPathTreeContentProvider(ANEContext aneContext)
	{
		this.aneContext = aneContext;
	}

	/**
	 * Changes the shared context that every node reads its children from, so it only shows in
	 * children read after the call.
	 */
	public void updateContextToIgnoreAllAnesForPackaging(boolean showAllANesAsNotPacked)
	{
		aneContext.setAllAnesMarkedNotToPacakge(showAllANesAsNotPacked);
	}

	public Object[] getElements(Object inputElement)
	{
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement)
	{
		if (parentElement instanceof IANEDataContributor)
		{
			ArrayList<Object> children = ((IANEDataContributor) parentElement).getChildDetails(aneContext);
			if (children != null)
			{
				return children.toArray();
			}
		}
		return NO_CHILDREN;
	}

	public Object getParent(Object element)
	{
		// Nodes do not record their parent, so the viewer cannot walk upward from an element.
		return null;
	}

	public boolean hasChildren(Object element)
	{
		if (element instanceof IANEDataContributor)
		{
			return ((IANEDataContributor) element).hasChildData(aneContext);
		}
		return false;
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
}

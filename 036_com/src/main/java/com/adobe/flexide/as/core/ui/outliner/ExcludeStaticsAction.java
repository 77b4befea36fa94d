package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.editorcore.ui.outliner.AbstractFilterAction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This action provides the ability to exclude static methods or properties
 * 
 * 
 */
public class ExcludeStaticsAction extends AbstractFilterAction
{

	/**
	 * Creates the action and tracks information about the action so that it can
	 * be used in the UI.
	 */
	public ExcludeStaticsAction(String text)
	{
		super(text);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexide.editorcore.ui.outliner.AbstractFilterAction#getFilter()
	 */
	public ViewerFilter getFilter()
	{
		return new ViewerFilter()
		{
			public boolean select(Viewer viewer, Object parentElement,
					Object element)
			{
				if (element instanceof ActionScriptTreeElement)

				{
					// A static container is hidden together with all its children.
					return !((ActionScriptTreeElement) element).isStatic;
				}
				// Elements that are not ActionScript elements always pass this filter.
				return true;
			}
		};

	}

}

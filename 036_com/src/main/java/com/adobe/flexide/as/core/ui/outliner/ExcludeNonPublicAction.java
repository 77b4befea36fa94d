package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.editorcore.ui.outliner.AbstractFilterAction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This action provides the ability to exclude non public members.
 * 
 * 
 */
public class ExcludeNonPublicAction extends AbstractFilterAction
{

	/**
	 * Creates the action and tracks information about the action so that it can
	 * be used in the UI.
	 */
	public ExcludeNonPublicAction(String text)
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
					ActionScriptTreeElement elm = (ActionScriptTreeElement) element;
					// Containers and imports always stay visible, so their public members remain
					// reachable when non-public ones are hidden.
					return (elm.isContainer || elm.type == ActionScriptTreeElement.IMPORT) || elm.isPublic ;
				}
				// Elements that are not ActionScript elements always pass this filter.
				return true;
			}
		};
	}
}

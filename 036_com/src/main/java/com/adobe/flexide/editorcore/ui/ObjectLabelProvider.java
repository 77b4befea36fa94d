package com.adobe.flexide.editorcore.ui;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels any object with its string value.
 */
public class ObjectLabelProvider extends LabelProvider
{
	@Override
	public String getText(Object element)
	{
		// A null element gives an empty label rather than a NullPointerException.
		return element == null ? "" : element.toString(); //$NON-NLS-1$
	}
}

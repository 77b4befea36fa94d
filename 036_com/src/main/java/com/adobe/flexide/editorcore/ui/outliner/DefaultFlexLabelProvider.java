package com.adobe.flexide.editorcore.ui.outliner;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels {@link TreeElement}s with their text and image.
 */
public class DefaultFlexLabelProvider extends LabelProvider
{
	@Override
	public Image getImage(Object element)
	{
		if (element instanceof TreeElement)
			return ((TreeElement)element).image;
		// Objects other than TreeElements get no image.
		return null;
	}

	@Override
	public String getText(Object element)
	{
		if (element instanceof TreeElement)
		{
			String text = ((TreeElement)element).text;
			// A TreeElement with null text shows as empty. Other objects show their toString, and
			// null shows as empty.
			return text == null ? "" : text; //$NON-NLS-1$
		}
		return element == null ? "" : element.toString(); //$NON-NLS-1$
	}
}

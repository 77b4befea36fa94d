package com.adobe.flexbuilder.monitors.network.view;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the nodes of a map tree: "name = value" for a leaf, "name (n children)" for a node with
 * children, with the node's image.
 */
public class MapTreeLabelProvider extends LabelProvider
{
	@Override
	public String getText(Object element)
	{
		if (element instanceof MapTreeElement)
		{
			// The label is MapTreeElement.toString, so changing that method changes the tree text.
			return element.toString();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element)
	{
		if (element instanceof MapTreeElement)
		{
			return ((MapTreeElement) element).getImage();
		}
		// Other elements get no image.
		return null;
	}
}

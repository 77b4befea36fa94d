package com.adobe.flexide.as.core.fieldassist;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the proposals of the ActionScript field assist popup with their label and definition
 * image.
 */
public class ASFieldAssistLabelProvider extends LabelProvider
{
	public String getText(Object element)
	{
		// Any IContentProposal shows its label, but only an ASContentProposal also gets an image.
		if (element instanceof IContentProposal)
			return ((IContentProposal)element).getLabel();
		// Elements that are not proposals fall back to the base provider, which uses toString.
		return super.getText(element);
	}

	public Image getImage(Object element)
	{
		if (element instanceof ASContentProposal)
			return ((ASContentProposal)element).getImage();
		return null;
	}
}

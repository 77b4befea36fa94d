package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Delegates image and text to elements that implement IANEDataContributor, passing the shared
 * context. Any other element gets the generic library icon and its toString().
 */
public class ANEPathTreeLabelProvider extends LabelProvider implements ILabelProvider, DelegatingStyledCellLabelProvider.IStyledLabelProvider
{
	ANEContext aneContext;
	public ANEPathTreeLabelProvider(ANEContext aneContext)
	{
		this.aneContext = aneContext;
	}
	
	public void updateContextToIgnoreAllAnesForPackaging(boolean showAllANesAsNotPacked)
	{
		// Mutates the shared context, so every viewer using this same ANEContext sees the change.
		aneContext.setAllAnesMarkedNotToPacakge(showAllANesAsNotPacked);
	}
	
	//Returns the icon to be displayed for each element of the tree
	public Image getImage(Object element)
	{
		if(element instanceof IANEDataContributor)
		{
			return ((IANEDataContributor)element).getImage(aneContext);
		}
		return FlexImageDatabase.get("/icons/project/obj/library_obj.gif");
	}
	
	//Returns the text to be displayed for each element of the tree
	@Override
	public String getText(Object element)
	{
		if(element instanceof IANEDataContributor)
		{
			return ((IANEDataContributor)element).getText(aneContext);
		}
		return element.toString();
	}
	
	public StyledString getStyledText(Object element)
	{
		// Elements with their own styling take priority. Other contributors get plain-styled text,
		// and non-contributors get an empty string here, unlike getText, which falls back to
		// toString().
		if(element instanceof IANEDataContributorWithSpecialStyle)
		{
			return ((IANEDataContributorWithSpecialStyle)element).getStyledText(aneContext);
		}
		
		String simpleString = "";
		if(element instanceof IANEDataContributor)
		{
			simpleString = ((IANEDataContributor)element).getText(aneContext);
		}
			
		//Just return text with using the normal style in other case
		return new StyledString(simpleString);
	}
}

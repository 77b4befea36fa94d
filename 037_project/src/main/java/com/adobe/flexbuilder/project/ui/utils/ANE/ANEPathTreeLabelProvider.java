/*
 * Supplies labels, icons and styled text for the extension tree. Elements implementing
 * IANEDataContributor render themselves against the shared ANEContext. Any other element falls
 * back to a generic library icon and its toString text.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class ANEPathTreeLabelProvider 
	extends LabelProvider 
	implements ILabelProvider, DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	ANEContext aneContext;
	
	public ANEPathTreeLabelProvider(ANEContext aneContext){
		super();
		this.aneContext = aneContext;
	}
	
	/**
	 * Flips the flag on the shared context, so contributors render every extension as not to be
	 * packaged.
	 */
	public void updateContextToIgnoreAllAnesForPackaging(boolean showAllANesAsNotPacked){
		aneContext.setAllAnesMarkedNotToPacakge(showAllANesAsNotPacked);
	}
	
	@Override
	public Image getImage(Object element) {
		if (element instanceof IANEDataContributor)
			return ((IANEDataContributor) element).getImage(aneContext);
		return FlexImageDatabase.get("/icons/project/obj/library_obj.gif");
	}

	@Override
	public String getText(Object element) {
		if (element instanceof IANEDataContributor)
			return ((IANEDataContributor) element).getText(aneContext);
		return element.toString();
	}

	/**
	 * Styled contributors provide their own styling. Other elements become a plain StyledString,
	 * which is empty for non-contributors, unlike getText, which falls back to toString.
	 */
	public StyledString getStyledText(Object element) {
		if(element instanceof IANEDataContributorWithSpecialStyle)
		{
			return ((IANEDataContributorWithSpecialStyle)element).getStyledText(aneContext);
		}
		else
		{
			String simpleString = "";
			if(element instanceof IANEDataContributor) 
				simpleString = ((IANEDataContributor) element).getText(aneContext);
			StyledString styledString = new StyledString(simpleString);
		return styledString;
		}
	}
}

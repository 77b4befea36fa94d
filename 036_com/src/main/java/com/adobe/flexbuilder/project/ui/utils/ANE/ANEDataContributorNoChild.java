package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/*
 * All the ANE Data Contributors which are not expandable, like Temp Child, Native libraries list
 * shall use this class, only when they need some special styling like font colour to be red for error, 
 * font colour to be lighter for description etc. otherwise use simple ANE Data Contributor
 */
public class ANEDataContributorNoChild implements IANEDataContributorWithSpecialStyle
{
	/**
	 * WARNING is accepted but getStyledText gives it no styling, so it renders as plain text.
	 */
	public enum StyleType {DESCRIPTION, ERROR, WARNING};
	String imageKey;
	String message;
	StyleType styleType = null;
	
	public ANEDataContributorNoChild(String imageKey, String message, StyleType type )
	{
		this.imageKey = imageKey;
		this.message = message;
		this.styleType = type;
	}

	@Override
	public ArrayList<Object> getChildDetails(ANEContext aneContenxt) 
	{
		// Never expanded, so there are no children; hasChildData is always false.
		return null;
	}

	@Override
	public boolean hasChildData(ANEContext aneContenxt) 
	{
		return false;
	}

	@Override
	public Image getImage(ANEContext aneContenxt) 
	{
		// use the given image, otherwise fall back to the empty image
		if(this.imageKey != null){
			return FlexImageDatabase.get(this.imageKey);
		}
		
		// Without a key, an empty image keeps rows aligned with rows that have an icon.
		return FlexImageDatabase.get("/icons/project/ane/anetemp_empty_image.png"); //$NON-NLS-1$
	}

	@Override
	public String getText(ANEContext aneContenxt) 
	{
		return message;
	}

	@Override
	public StyledString getStyledText(ANEContext aneContenxt) 
	{
		// A null message would make the StyledString constructor throw.
		StyledString styledString =  new StyledString(getText(aneContenxt));
		
		if(styleType == StyleType.DESCRIPTION)
		{	
		    styledString.setStyle(0, styledString.length(), StyledString.COUNTER_STYLER);
		}
		
		if(styleType == StyleType.ERROR){
			// Uses the JFace error colour from the colour registry, so it follows theme changes.
			styledString.setStyle(0, styledString.length(), StyledString.createColorRegistryStyler(JFacePreferences.ERROR_COLOR, null));			
		}
					
		return styledString;
	}
	
	
}

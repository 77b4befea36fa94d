/*
 * Supplies one leaf row for the ANE tree: a fixed message, an icon looked up by key in the image
 * database, and a style chosen at construction that colours the text. It reports no children, so
 * the row never expands.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class ANEDataContributorNoChild implements IANEDataContributorWithSpecialStyle
{	
	public static enum StyleType { DESCRIPTION, ERROR, WARNING };
	StyleType styleType = null;
	String imageKey;
	String message;
	public ANEDataContributorNoChild( String imageKey, String message, StyleType type )
	{
		this.imageKey = imageKey;
		this.message = message;
		this.styleType = type;
	}
	public ArrayList<Object> getChildDetails(ANEContext aneContenxt)
	{
		return null;
	}
	public boolean hasChildData(ANEContext aneContenxt)
	{
		return false;
	}
	/**
	 * A null key falls back to a placeholder icon, so the row still shows an image.
	 */
	public Image getImage(ANEContext aneContenxt)
	{
		if( this.imageKey != null )
		{
			return FlexImageDatabase.get(this.imageKey);
		}
		else
		{
			return FlexImageDatabase.get( "/icons/project/ane/anetemp_empty_image.png" ); //$NON-NLS-1$
		}
	}
	public String getText(ANEContext aneContenxt)
	{
		return message;
	}
	/**
	 * The style spans the whole text, from 0 to its length: DESCRIPTION uses the counter style,
	 * ERROR uses the colour registered as ERROR_COLOR, and WARNING or null stays plain.
	 */
	public StyledString getStyledText(ANEContext aneContenxt)
	{
		StyledString styledString = new StyledString( getText(aneContenxt) );
		if( styleType == StyleType.DESCRIPTION )
			styledString.setStyle( 0, styledString.length(), StyledString.COUNTER_STYLER );
		if( styleType == StyleType.ERROR )
			styledString.setStyle( 0, styledString.length(),  StyledString.createColorRegistryStyler( "ERROR_COLOR", null) ); //$NON-NLS-1$
		return styledString;
	}
	

}

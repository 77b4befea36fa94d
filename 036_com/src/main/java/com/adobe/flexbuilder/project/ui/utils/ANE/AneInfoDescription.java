/*
 * A tree node in the ANE information display whose label is the localised description text and
 * whose children are the ANEDataContributorNoChild items added with addChildData; it shows no
 * image.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class AneInfoDescription implements IANEDataContributor 
{
	
	
	ArrayList<ANEDataContributorNoChild> childDescriptions;
	
	public void addChildData(ANEDataContributorNoChild chilidData)
	{
		if( childDescriptions == null )
			childDescriptions = new ArrayList<ANEDataContributorNoChild>();
		
		childDescriptions.add(chilidData); 
	}
	
	@Override
	public ArrayList<Object> getChildDetails(ANEContext aneContenxt) 
	{
		ArrayList<Object> childInfo = new ArrayList<Object>();
		// The list is null until the first addChildData call, so callers must check hasChildData
		// first or addAll fails on null.
		childInfo.addAll(childDescriptions);
		return childInfo;
	}

	@Override
	public boolean hasChildData(ANEContext aneContenxt) 
	{
		if(childDescriptions != null && childDescriptions.size() > 0)
			return true;
		return false;
	}

	@Override
	public Image getImage(ANEContext aneContenxt) 
	{
		return null;
	}

	@Override
	public String getText(ANEContext aneContenxt) 
	{
		return Messages.getString("ANEINFO.DESCRIPTION");
	}

}

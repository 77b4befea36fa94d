/*
 * Collects child description entries under one node that has no image and whose label is the
 * ANEINFO.DESCRIPTION message. Children are added one at a time and handed back as a new list, so
 * callers can change the returned list without touching the stored one. The context arguments are
 * not used.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class AneInfoDescription implements IANEDataContributor
{
	ArrayList<ANEDataContributorNoChild> childDescriptions;
	
	public void addChildData(ANEDataContributorNoChild chilidData)
	{
		if(childDescriptions == null)
		{
			childDescriptions = new ArrayList();
		}
		childDescriptions.add(chilidData);
	}
	
	public ArrayList<Object> getChildDetails(ANEContext aneContenxt)
	{
		ArrayList<Object> childInfo = new ArrayList();
		
		// Expects at least one child to have been added first, which hasChildData reports.
		childInfo.addAll(childDescriptions);
		
		return childInfo;
	}

	public boolean hasChildData(ANEContext aneContenxt) 
	{
		if(childDescriptions != null && childDescriptions.size() > 0 )
			return true;
		return false;
	}

	public Image getImage(ANEContext aneContenxt) 
	{
		return null;
	}

	public String getText(ANEContext aneContenxt) 
	{
		return Messages.getString("ANEINFO.DESCRIPTION");
	}
}

/*
 * Collects skin class reference strings in one static list; each construction replaces that list,
 * and the static getter returns whichever list is current.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import java.util.ArrayList;

public class SkinClassReferenceManager
{
	
	private static ArrayList<String> skinClassRefList = null;
	
	public SkinClassReferenceManager()
	{
		skinClassRefList = new ArrayList<String>();
	}
	
	public void addRefToList(String classRef)
	{
		skinClassRefList.add(classRef);
	}

	public static ArrayList<String> getSkinClassReferences()
	{
		return skinClassRefList;
	}

}

/*
 * Maps MXML tag names to code model classes through the project's "tagInfo" index, holding the
 * code model lock around each lookup. getClassForTag uses the active page's project, falls back to
 * a lookup without a page, and needs an MXMLDocument as the active document. getClassNameForTag
 * turns that class into its qualified name. isTagDerivedFrom consults only the active page's
 * project and accepts any IMXMLDataProvider document.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class TagUtilities
{
	/**
	 * Returns null when no class is found.
	 */
	public static String getClassNameForTag(String inBaseTag)
	{
		// Java monitors are reentrant, so getClassForTag can take the same lock again inside this
		// block.
		synchronized (CMFactory.getLockObject())
		{
			IClass tagClass = getClassForTag(inBaseTag);
			if(tagClass != null)
			{
				return tagClass.getQualifiedName();
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * Returns null when there is no project, the active document is not an MXMLDocument, or the
	 * index has no entry for the tag.
	 */
	public static IClass getClassForTag(String tag)
	{
		synchronized(CMFactory.getLockObject())
		{
			// Will either return the active project or the active working
			// *hidden* project if there is no active project.
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IProject project = EditorUtility.getActiveCodeModelProject(activePage, false);
			if(project == null)
			{
				project = EditorUtility.getActiveCodeModelProject(false);
			}
			
			if(project != null)
			{   	    
				IFlexDocument document = EditorUtility.getActiveDocument();
				
				if(document instanceof MXMLDocument)
				{
					MXMLDocument mxmlDocument = (MXMLDocument)document;        	    
					// The index is fetched by the key "tagInfo" and cast; the lookup is resolved
					// against the current document.
					ITagInformationIndex tagIndex = (ITagInformationIndex)project.getIndex("tagInfo");
					ITagInformation tagInfo = tagIndex.getTagInformation(tag, mxmlDocument);
					if(tagInfo != null)
					{      
						return tagInfo.getClassForTag();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * inTag must be non-null, since equals is called on it.
	 */
	public static boolean isTagDerivedFrom(String inTag, String inBaseClass)
	{
		// An exact match returns true without the code model, e.g. ("mx.controls.Button",
		// "mx.controls.Button").
		if (inTag.equals(inBaseClass))
			return true;
		
		synchronized(CMFactory.getLockObject())
		{
			// Only the active project is consulted here.
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IProject project = EditorUtility.getActiveCodeModelProject(activePage, false);
			// Unlike getClassForTag, there is no fallback project here.
			if(project != null)
			{
				ITagInformationIndex tagIndex = (ITagInformationIndex)project.getIndex("tagInfo");
				
				IFlexDocument document = EditorUtility.getActiveDocument();
				
				if(document != null && (document instanceof IMXMLDataProvider))
				{
					IMXMLDataProvider mxmlDocument = (IMXMLDataProvider)document;        	    
					ITagInformation tagInfo = tagIndex.getTagInformation(inTag, mxmlDocument);
					if(tagInfo != null && tagInfo.getClassForTag() != null)
					{   
						IClass clas = tagInfo.getClassForTag();
						return clas.isInstanceOf(inBaseClass);
					}
				}
			}
			// Reached when there is no project, the document is not a data provider, or the tag
			// has no class.
			return false;
		}
		
	}
}

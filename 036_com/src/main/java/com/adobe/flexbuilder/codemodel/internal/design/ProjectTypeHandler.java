/*
 * Classifies a project as mobile or non-mobile and filters XML elements by their project type
 * attributes. The type is fixed in the constructor. getMyProjectTypeString lazily maps it to
 * "mobile" or "nonmobile". isElementApplicableForCurrentProjectType compares that string, trimmed
 * and ignoring case, with an element's exclude and include attributes.
 */
package com.adobe.flexbuilder.codemodel.internal.design;

import com.adobe.flexbuilder.codemodel.components.IProjectTypeHandler;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;

import org.w3c.dom.Element;

public class ProjectTypeHandler implements IProjectTypeHandler {
	
	public static final String EXCLUDE_FROM_PROJECT_TYPE = "excludeFromProjectType";
	public static final String INCLUDE_IN_PROJECT_TYPE = "includeInProjectType";
	
	public static final String PROJECT_TYPE_MOBILE = "mobile";
	public static final String PROJECT_TYPE_NON_MOBILE = "nonmobile";

	private final ProjectType myProjectType;
	private final IActionScriptProject myProject;
	
	public enum ProjectType {
		Mobile,NonMobile
	}

	private String myProjectTypeString = null;

	public ProjectTypeHandler(IActionScriptProject project) {
		this.myProject = project;
		this.myProjectType = getProjectType();
	}

	/**
	 * Mobile only for an IAIRBasedProject that is not a desktop project; a null project or any
	 * other kind counts as non-mobile.
	 */
	private ProjectType getProjectType(){
		ProjectType type = ProjectType.NonMobile;
		
		//Only need to check for Mobile project types.
		if(myProject != null && 
		   myProject instanceof IAIRBasedProject &&
		   !((IAIRBasedProject)myProject).isDesktopProject()){
			type = ProjectType.Mobile;
		}
		
		return type;
	}
	
	public String getMyProjectTypeString() {
		// Cached after the first call; because the type is final, the cached string stays correct.
		if(myProjectTypeString==null){
			switch (myProjectType) {
			case Mobile:
				myProjectTypeString = PROJECT_TYPE_MOBILE;
				break;
			default:
				myProjectTypeString =PROJECT_TYPE_NON_MOBILE;
				break;
			}
		}

		return myProjectTypeString;
	}

	public boolean isElementApplicableForCurrentProjectType(Element currentElement){
			
		// An exclude value that matches the project type rejects the element; e.g.
		// excludeFromProjectType=" Mobile " on a mobile project trims to Mobile, equals mobile
		// ignoring case, and returns false. Blank values are ignored.
		if(currentElement != null && currentElement.hasAttribute(EXCLUDE_FROM_PROJECT_TYPE)
				){
			String excludedProjectType = currentElement.getAttribute(EXCLUDE_FROM_PROJECT_TYPE);

	    	if ((excludedProjectType != null) && (excludedProjectType.trim().length() > 0))
	    	{
    	    	String currentProjectTpeString = getMyProjectTypeString();
    	    	
    	    	if(excludedProjectType.trim().equalsIgnoreCase(currentProjectTpeString)){
    	    		return false;
    	    	}
	    	}
		}
		
		// A non-blank include value that differs from the project type rejects the element; a null
		// element, or one with neither attribute, passes.
		if(currentElement != null && currentElement.hasAttribute(INCLUDE_IN_PROJECT_TYPE)
				){
			String toBeIncludedProjectType = currentElement.getAttribute(INCLUDE_IN_PROJECT_TYPE);

	    	if ((toBeIncludedProjectType != null) && (toBeIncludedProjectType.trim().length() > 0))
	    	{
    	    	String currentProjectTpeString = getMyProjectTypeString();
    	    	
    	    	if(!toBeIncludedProjectType.trim().equalsIgnoreCase(currentProjectTpeString)){
    	    		return false;
    	    	}
	    	}
		}
		

		return true;

	}
	
}

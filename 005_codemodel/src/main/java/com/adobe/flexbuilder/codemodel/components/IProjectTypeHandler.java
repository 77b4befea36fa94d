package com.adobe.flexbuilder.codemodel.components;

import org.w3c.dom.Element;

/**
 * Uses the include and exclude attributes to decide which design XML elements apply to a project.
 */
public interface IProjectTypeHandler {
    
    public static final String EXCLUDE_FROM_PROJECT_TYPE = "excludeFromProjectType"; // bydefault all elements are included in all project types.
    
    /**
     * Lists the project types an element applies to; the value is compared with
     * getMyProjectTypeString.
     */
    public static final String INCLUDE_IN_PROJECT_TYPE= "includeInProjectType";
    
    /**
     * Values compared with the include and exclude attributes; a project is either mobile or
     * nonmobile.
     */
    public static final String PROJECT_TYPE_MOBILE = "mobile";
    
    public static final String PROJECT_TYPE_NON_MOBILE = "nonmobile";
    
    /**
     * Returns the string that identifies the element in the xml file.(for example, if the project is a mobile project, then the string would contain "mobile". This string can then be used to compare with the strings in "include" or "exclude" attributes in the design.xml)
     */
    public String getMyProjectTypeString();
    
    /**
     * checks whether the given element is applicable for the current projectType
     * whether the element is to be included or excluded depends on the given data.
     * @param data XML element from the design.xml
     * @return true if the element (the part of the design.xml) is applicable for the configuredProjectTypes
     */
    public boolean isElementApplicableForCurrentProjectType(Element data);
}

package com.adobe.flexbuilder.codemodel.components;

import org.eclipse.core.resources.IProject;

/**
 * This class provide access to the categories that are to be shown in the 
 * <b>Flex Components</b> View.
 */
public interface IComponentCategoryManager {
    
    /**
     * Gets the component list for the project.  
     * @param project
     * @return IComponentCategoryList
     */
    public IComponentCategoryList getComponentCategoryList(IProject project);
    
}

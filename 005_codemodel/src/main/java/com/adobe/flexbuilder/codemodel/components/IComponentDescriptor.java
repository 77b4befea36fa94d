package com.adobe.flexbuilder.codemodel.components;

import org.apache.flex.compiler.definitions.IClassDefinition;

import java.util.ArrayList;

public interface IComponentDescriptor {

    /**
     * Numeric insert styles; DEFAULT applies when the XML gives no insertStyle value.
     */
    public int INSERTSTYLE_DEFAULT = 0;
    /**
     * Matches the "control" insertStyle value: a tag with no closing tag.
     */
    public int INSERTSTYLE_CONTROL = 1;
    /**
     * Matches the "container" insertStyle value: the inserted tag gets a closing tag.
     */
    public int INSERTSTYLE_CONTAINER = 2;
        
    
    /**
     * returns the fully qualified class name of the component.
     */
    public String getFullyQualifiedClassName(); 
    
    /**
     * 
     * @return the name of the inserter class to be used for inserting this 
     * component into a source file.
     */
    public String getInserterClassName();
    
    /**
     * returns the component class for the descriptor.
     */
    public IClassDefinition getComponentClass();
    
    /**
     * returns the insert style for this component
     */
    public int getInsertStyle();
    
    /**
     * returns the array of default attributes for this component.
     * Null must not be returned. Only an empty array should be returned if no such attributes exist
     */
    public IDefaultAttribute[] getDefaultAttributes();
    
    /**
     * Sets the default attributes for this component as a list.
     * This method is only to create a new mapping for component categories. No other validation is performed
     * by this method.
     * @param attributes the ArrayList containing the IDefaultAttributes for this component descriptor.
     */
    public void setDefaultAttributes(ArrayList<IDefaultAttribute> attributes);
    
    /**
     * Label shown for the component in the view.
     */
    public String getDisplayName();
    
    
    /**
     * Sets the class definition for this component description. This is typically used
     * when creating a mapping for a custom component when the rest of the fields are filled gradually.
     * @param componentClass the component Class
     */
    public void setComponentClass(IClassDefinition componentClass);
    
    /**
     * returns the category to which this component descriptor belongs to. This method can not return null.
     * If you don't want a component to show in any category, then don't create a component descriptor for it. 
     */
    public IComponentCategory getCategory();
    
    
    /**
     * Category used for this component in the filtered view, set by the filteredViewCategory
     * attribute.
     */
    public IComponentCategory getFilteredViewCategory();
    
    /**
     * 
     * @return whether or not this component is a separator
     */
    public boolean isSeparator();
}

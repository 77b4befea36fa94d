package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * Tag to define reference which can be used later to
 * refer to a target component.<br>
 * 
 */
public interface IAddChild extends IOverride
{
    /**
     * Sibling the child is placed relative to, used together with getPosition.
     */
    IItemRef getRelativeTo();
    
    int getPosition();
    
    void setPosition( int position ) throws ModelEditException;

    // Lets give it a name and create it if necessary
    
    IMXMLItem getTargetDefinition();
    
    /**
     * Creates the target property with no content yet.
     */
    IMXMLProperty createEmptyTargetDefinition() throws ModelEditException;

    /**
     * Returns reference to the target component.
     * 
     * @return
     */
    IItemRef getTarget();
    
    /**
     * Creates a new component of the given tag as the target, at the given position.
     */
    IComponentInstance newTargetDefinition(XMLName tag, int position ) throws ModelEditException;
    
    String getCreationPolicy();

    void setCreationPolicy(String policy) throws ModelEditException;   
}

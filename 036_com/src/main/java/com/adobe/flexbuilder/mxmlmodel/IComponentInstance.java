/*
 * Model view of a component tag. It adds checks for being visual, its definition, tag information,
 * UI name and defining state.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.indices.ITagInformation;

/**
 * Class associated with an instance of a component.<br> 
 * 
 *
 */
public interface IComponentInstance extends IMXMLItem, IInstance, IPropertyHolder
{ 
    boolean isVisual();

    IMXMLModel getComponentDefinition();
    
    ITagInformation getTagInformation();
    
    public String getNameForUI();

    public IState getDefiningState();

}

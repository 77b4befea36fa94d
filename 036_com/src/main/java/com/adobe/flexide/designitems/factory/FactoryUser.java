package com.adobe.flexide.designitems.factory;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;

/**
 *  A reference to a component factory from an attribute of a host item.
 */

class FactoryUser 
{
    FactoryUser( IMXMLItem inHostItem, String inHostItemID, String inAttributeName, boolean inIsStyle,
        ComponentFactory inFactory, String inComponentName, ComponentFactory inOuterFactory )
    {
        hostItem = inHostItem;
        hostItemID = inHostItemID;
        attributeName = inAttributeName;
        isStyle = inIsStyle;
        factory = inFactory;
        componentName = inComponentName;
        outerFactory = inOuterFactory;
    }
    
    public IMXMLItem hostItem;
    public String    hostItemID;
    public String    attributeName;
    public boolean   isStyle;
    /**
     * This is null while the component's factory has not been created yet.
     */
    public ComponentFactory factory;
    public String componentName;
    public ComponentFactory outerFactory;   // factory that contains our host item
}

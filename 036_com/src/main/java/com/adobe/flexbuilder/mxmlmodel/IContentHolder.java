package com.adobe.flexbuilder.mxmlmodel;

import java.util.List;

/**
 * Class for child content in a MXML file.<br>
 * 
 */
public interface IContentHolder extends IComponentInstance, IInstanceHolder
{
        
    /**
     * Child items placed in the content property.
     */
    public List<? extends IMXMLItem> getContent();
}

package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * Class for child content in a MXML file.<br>
 * 
 */
public interface IContainerInstance extends IComponentInstance, IInstanceHolder
{
        
    /**
     * Creates a child component of the given tag inside this container.
     */
    public IComponentInstance newComponentInstance(XMLName tag) throws ModelEditException;
}

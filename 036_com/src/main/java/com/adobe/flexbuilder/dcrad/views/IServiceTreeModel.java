package com.adobe.flexbuilder.dcrad.views;

import java.util.Collection;

/**
 * This interface represents a model for the ServiceExplorerView 
 */
public interface IServiceTreeModel 
{
    /**
     * root children of concrete subclass. 
     * Same as ITreeContentProvider.getChildren() contract.
     */
    public Object[] getChildren();
    
    /**
     * Returns the per-service nodes, which are not always the root children.
     */
    public Collection<?> getServiceNodes();
}

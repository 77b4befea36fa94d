package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;

import java.util.ArrayList;

/**
 * Maintains a list of index factories.
 */
public class IndexRegistry
{
    /**
     * Register an index factory with the registry.
     * @param factory
     */
    public void addIndexFactory(IIndexFactory factory)
    {
        // Duplicates are not rejected, so a factory registered twice is returned twice by
        // getFactories.
        fIndexFactories.add(factory);
    }
    
    /**
     * Return the registered factories. 
     * @return  The registered factories, in registration order.
     */
    public IIndexFactory[] getFactories()
    {
        // Returns a copy, so callers cannot change the registry through the array.
        return fIndexFactories.toArray(new IIndexFactory[0]);
    }
    
    protected ArrayList<IIndexFactory> fIndexFactories = new ArrayList<IIndexFactory>();
}

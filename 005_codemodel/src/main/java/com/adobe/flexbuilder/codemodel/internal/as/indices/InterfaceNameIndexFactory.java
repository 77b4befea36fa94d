/*
 * Registers a factory with the code model's index registry that, on request, creates a fresh
 * InterfaceNameIndex for a project.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Factory for interface name indices.
 * 
 */
public class InterfaceNameIndexFactory implements IIndexFactory
{
    /*
     * Class properties
     */

    protected static InterfaceNameIndexFactory singleton = null;

    /*
     * Class methods
     */

    public static void initialize()
    {
        // Only the first call creates the factory, and constructing it is what registers it, so
        // repeated calls do not register it twice.
        if (singleton == null)
        {
            singleton = new InterfaceNameIndexFactory();
        }
    }

    /*
     * Constructor
     */

    protected InterfaceNameIndexFactory()
    {
        CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
    }

    /*
     * IIndexFactory implementation
     */

    @Override
    public IIndex createIndex(IProject project)
    {
        // Each call builds a new index bound to the compiler project behind the project's tree
        // base node; nothing is cached here.
        InterfaceNameIndex index = new InterfaceNameIndex(project.getTreeBaseNode().getCompilerProject());
        return index;
    }
}

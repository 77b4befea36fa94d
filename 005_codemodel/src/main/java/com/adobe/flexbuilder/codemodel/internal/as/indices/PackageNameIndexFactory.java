/*
 * Registers a factory with the index registry that builds a new PackageNameIndex for each project.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.internal.projects.CompilerProject;
import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Factory for package name indices.
 * 
 */
public class PackageNameIndexFactory implements IIndexFactory
{
    /*
     * Class properties
     */

    protected static PackageNameIndexFactory singleton = null;

    /*
     * Class methods
     */

    public static void initialize()
    {
        // The first call creates the factory, whose constructor registers it; later calls do
        // nothing.
        if (singleton == null)
        {
            singleton = new PackageNameIndexFactory();
        }
    }

    /*
     * Constructor
     */

    protected PackageNameIndexFactory()
    {
        CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
    }

    /*
     * IIndexFactory implementation
     */

    @Override
    public IIndex createIndex(IProject project)
    {
        // The project's compiler project must be a CompilerProject for this cast, since the index
        // is typed on that class. Here it is taken directly from the project, not through a tree
        // base node.
        PackageNameIndex index = new PackageNameIndex((CompilerProject)
                project.getCompilerProject());
        return index;
    }
}

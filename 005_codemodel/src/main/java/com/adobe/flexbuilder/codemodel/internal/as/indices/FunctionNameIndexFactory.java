/*
 * Creates one FunctionNameIndex per project on the project's compiler project. Construction
 * registers the factory with the index registry, and initialize builds at most one instance
 * through the static field.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

public class FunctionNameIndexFactory implements IIndexFactory
{
    private static FunctionNameIndexFactory singleton = null;
    
    public static void initialize()
    {
        // Later calls find the field set and do nothing.
        if (singleton == null)
            singleton = new FunctionNameIndexFactory();
    }
    
    private FunctionNameIndexFactory()
    {
        CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
    }
    
    @Override
    public IIndex createIndex(IProject project)
    {
        // The project must be a BaseProject, or the cast fails.
        final FunctionNameIndex index = new FunctionNameIndex(((BaseProject)project).getTreeBaseNode().getCompilerProject());        
        return index;
    }
}

package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Singleton factory that registers itself once, through initialize, for creating per-project class
 * name indices.
 */
public class ClassNameIndexFactory implements IIndexFactory
{
    private static ClassNameIndexFactory singleton = null;
    
    public static void initialize()
    {
        // Only the first call creates and registers the factory, so repeated calls do not add
        // duplicate registrations.
        if (singleton == null)
            singleton = new ClassNameIndexFactory();
    }
    
    private ClassNameIndexFactory()
    {
        CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
    }
    
    @Override
    public IIndex createIndex(IProject project)
    {
        // The project must be a BaseProject, otherwise the cast throws ClassCastException.
        final ClassNameIndex index = new ClassNameIndex(((BaseProject)project).getTreeBaseNode().getCompilerProject()); 
        return index;
    }
}

/*
 * Creates one ClassInheritanceIndex per project and registers itself with the index registry when
 * constructed. initialize builds at most one instance through the static field, so a single call
 * chain registers the factory once.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

public class ClassInheritanceIndexFactory implements IIndexFactory
{
    private static ClassInheritanceIndexFactory singleton = null;
    
    public static void initialize()
    {
        if (singleton == null)
            singleton = new ClassInheritanceIndexFactory();
    }
    
    public ClassInheritanceIndexFactory()
    {
        CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
    }
    
    @Override
    public IIndex createIndex(IProject project)
    {
        // The project must be a BaseProject, or the cast fails; the index is built on that
        // project's compiler project.
        final ClassInheritanceIndex index = new ClassInheritanceIndex(((BaseProject)project).getTreeBaseNode().getCompilerProject());        
        return index;
    }
    
}

/*
 * Creates one factory on the first initialize call; the constructor registers it with the index
 * registry, which then asks it for a StyleAttributeIndex per code model project, built over that
 * project's compiler project.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

public class StyleAttributeIndexFactory implements IIndexFactory
{
    private static StyleAttributeIndexFactory singleton = null;
    
    /**
     * Creates and registers the style attribute index factory once.
     */
    public static void initialize()
    {
        // Later calls do nothing, so repeated initialization does not add a second factory to the
        // registry.
        if (singleton == null)
        	singleton = new StyleAttributeIndexFactory();
    }
    
    private StyleAttributeIndexFactory()
    {
        CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.codemodel.indices.IIndexFactory#createIndex(com.adobe.flexbuilder.codemodel.project.IProject)
     */
    public IIndex createIndex(IProject project)
    {
        // Requires a BaseProject; any other project type throws ClassCastException before an index
        // is built.
        StyleAttributeIndex index = new StyleAttributeIndex(
                ((BaseProject)project).getTreeBaseNode().getCompilerProject());
        return index;
    }
}

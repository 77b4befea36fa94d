/*
 * Registers a factory with the index registry that builds a new NamespaceNameIndex for each
 * project it is given.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Factory for index used to look up namespace definitions by name.
 * 
 */
public class NamespaceIndexFactory implements IIndexFactory
{
	public static NamespaceIndexFactory singleton = null;
	
	/*
	 * Class methods
	 */
	
	public static void
	initialize()
	{
		// The first call creates the factory, whose constructor registers it; later calls change
		// nothing.
		if (singleton == null) 
		{
			singleton = new NamespaceIndexFactory();	
		}
	}
	
    /*
     * Constructor
     */ 
    
    private
    NamespaceIndexFactory()
    {
    	CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
    }
    
    /*
     * IIndexFactory implementation
     */
    
	@Override
	public IIndex
	createIndex(IProject project)
	{
		// The project must be a BaseProject, because the cast is how the tree base node, and from
		// it the compiler project, is reached; each call returns a new index.
		NamespaceNameIndex index = new NamespaceNameIndex(((BaseProject) project).getTreeBaseNode().getCompilerProject());
		return index;
	}

}

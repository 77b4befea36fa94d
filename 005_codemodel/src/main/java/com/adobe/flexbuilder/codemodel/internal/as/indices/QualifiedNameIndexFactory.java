/*
 * Registers a factory with the index registry that builds a new QualifiedNameIndex for each
 * project.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Factory for index which can provide a definition by fully qualified name.
 * 
 */
public class QualifiedNameIndexFactory implements IIndexFactory 
{
    /*
     * Class properties
     */
	
	private static QualifiedNameIndexFactory singleton = null;
	
    /*
     * Class methods
     */
	
	public static void
	initialize()
	{
		// Only the first call constructs the factory, and the private constructor performs the
		// registration, so the factory is registered once.
		if (singleton == null) {
			singleton = new QualifiedNameIndexFactory();
		}
	}

	
    /*
     * Constructor
     */ 
    
    private QualifiedNameIndexFactory()
    {
        CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
    }

    /*
     * IIndexFactory implementation
     */
    
	@Override
	public IIndex createIndex(IProject project) 
	{
		// The project must be a BaseProject for the cast; each call returns a new index on the
		// compiler project reached through its tree base node.
		QualifiedNameIndex index = new QualifiedNameIndex(((BaseProject) project).getTreeBaseNode().getCompilerProject());
		return index;
	}
}

package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

public class PackageNameIndexFactory implements IIndexFactory 
{
    //--------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------

	/**
	 * The default constructor; registers this factory with the index registry.
	 */
    protected PackageNameIndexFactory() 
    {
        // Registration happens in the constructor, so creating a second instance would register a
        // second factory; initialize() guards against that.
        CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
    }

    //--------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------
    
    /**
     * Creates and registers the factory if that has not been done yet.
     */
    public static void initialize()
    {
        // The null check is not synchronized, so initialize() should be called from a single
        // thread.
        if (singleton == null)
        {
        	singleton = new PackageNameIndexFactory();
        }
    }
    
    /**
     * @return A newly constructed index.
     */
    public IIndex createIndex(IProject project) 
    {
    	PackageNameIndex index = new PackageNameIndex();
    	// The index is registered as a file listener so that its afterNodeAdd and beforeNodeDelete
    	// callbacks keep it in step with the project's files.
    	project.addFileListener(index);
        return index;
    }

    //--------------------------------------------------------------------
    //
    // Private Properties
    //
    //--------------------------------------------------------------------
    
    protected static PackageNameIndexFactory singleton = null;  // used to ensure factory is only registered once.
}

package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * A Singleton that creates a VisibleComponentIndex
 */
public class VisibleComponentIndexFactory implements IIndexFactory 
{
	/* ------------------------------------------------------
	 * Static Methods
	 * ------------------------------------------------------
	 */
	
	/**
	 * Internal Singleton.
	 */
	private static VisibleComponentIndexFactory singleton = null;

	/**
	 * Method to create the Singleton instance. This MUST be called once, because
	 * the only public way to use the index factory is to call
	 * <code>an index registry's</code> addIndexFactory method.
	 */
	public static void initialize()
	{
		// Only the first call constructs a factory. The constructor is public, though, so creating
		// one directly would register a second factory.
		if (null == singleton)
		{
			singleton = new VisibleComponentIndexFactory();
		}
	}
	
	/* ------------------------------------------------------
	 * Constructor(s)
	 * ------------------------------------------------------
	 */
	
	/**
	 * Constructor. Registers this factory with the index registry.
	 */
	public VisibleComponentIndexFactory()
	{
		// Get the handle to the registry by way of the factory, then add ourselves
		// to it.
		CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
	}
	
	/* ------------------------------------------------------
	 * IIndexFactory Interface
	 * ------------------------------------------------------
	 */
	
	@Override
	public IIndex createIndex(IProject project) 
	{
		// A Visibility Index stores information about specifically  which classes are
		// visible as components in MXML.
		return new VisibleComponentIndex(project);
	}
}

package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.tag.TagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * A Singleton that creates a tagInformation Index.
 */
public class TagInformationIndexFactory implements IIndexFactory
{
	/* ------------------------------------------------------
	 * Static Methods
	 * ------------------------------------------------------
	 */
	
	/**
	 * Internal Singleton.
	 */
	private static TagInformationIndexFactory singleton = null;
	
	/**
	 * Method to create the Singleton instance. This MUST be called once, because
	 * the only public way to use the index factory is to call
	 * <code>an index registry's</code> addIndexFactory method.
	 */
	public static void initialize()
	{
		// The null check makes repeated calls harmless; only the first call constructs and so
		// registers the factory. Without it each call would add another factory to the registry.
		if (null == singleton)
		{
			// Construction itself performs the registration, so the stored reference matters only
			// as a guard against a second instance.
			singleton = new TagInformationIndexFactory();
		}
	}
	
	/* ------------------------------------------------------
	 * Constructor(s)
	 * ------------------------------------------------------
	 */
	
	/**
	 * Private Constructor. This will be called exactly once, by way of
	 * the singleton, and registers with the index registry.
	 */
	private TagInformationIndexFactory()
	{
		// Get the handle to the registry by way of the factory, then add ourselves
		// to it.
		CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
	}

	/**
	 * The cast assumes every project passed in is a BaseProject; any other IProject implementation
	 * fails with a ClassCastException.
	 */
	@Override
	public IIndex createIndex(IProject project) 
	{		
		// A Tag Information Index stores information about MXML/XML tags.
		return new TagInformationIndex(((BaseProject)project).getTreeBaseNode().getCompilerProject());
	}
}

package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * A Singleton that creates a VariableName Index.
 */
public class VariableNameIndexFactory implements IIndexFactory 
{
	/* ------------------------------------------------------
	 * Static Methods
	 * ------------------------------------------------------
	 */
	
	/**
	 * Internal Singleton.
	 */
	private static VariableNameIndexFactory singleton = null;

	/**
	 * Method to create the Singleton instance. This MUST be called once, because
	 * the only public way to use the index factory is to call
	 * <code>an index registry's</code> addIndexFactory method.
	 */
	public static void initialize()
	{
		// Repeated calls are harmless: only the first constructs the instance, and construction is
		// what registers it with the registry.
		if (null == singleton)
		{
			// The field is kept only as a guard; the registry holds the working reference.
			singleton = new VariableNameIndexFactory();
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
	private VariableNameIndexFactory()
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
		// A Variable Name Index stores information specifically about variables.
		return new VariableNameIndex(((BaseProject)project).getTreeBaseNode().getCompilerProject());
	}
}

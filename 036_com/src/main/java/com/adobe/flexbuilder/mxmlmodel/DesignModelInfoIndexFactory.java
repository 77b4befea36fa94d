/*
 * Creates one shared factory instance on the first initialize call; its createIndex builds a
 * DesignModelInfoIndex per project and attaches it to that project as a definition listener.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.internal.as.indices.IndexFactoryBase;
import com.adobe.flexbuilder.codemodel.project.IProject;

public class DesignModelInfoIndexFactory extends IndexFactoryBase
{
	private static DesignModelInfoIndexFactory singleton = null;
	
	public static void initialize()
	{
		// Later calls keep the existing instance, so addIndexFactory runs once.
		if(singleton == null)
		{
			singleton = new DesignModelInfoIndexFactory();
		}
	}
	
    private DesignModelInfoIndexFactory()
    {
    	addIndexFactory();
    }
    
	public IIndex createIndex(IProject forProject)
	{
		DesignModelInfoIndex retVal = new DesignModelInfoIndex();
		// The index is subscribed before being returned.
		forProject.addDefinitionListener(retVal);
		return retVal;
	}
}

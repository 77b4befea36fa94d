package com.adobe.flexbuilder.codemodel.internal.project;

import org.eclipse.core.runtime.IPath;

/**
 * LocalProjectSource represents a whole project, identified by its name.
 * 
 */
public class LocalProjectSource extends ProjectSource
{	
	/** name of the project */
	private String fProjectName;
	
	/**
	 * Create a LocalProjectSource representing a source
	 * @param projectName
	 */
	public LocalProjectSource( String projectName )
	{
		super( ProjectSourceKind.TYPE_SOURCE, null, null );
		fProjectName = projectName;
	}
	
	/** 
	 * Not supported for local sources.
	 */
	public String getProjectName()
	{
		return fProjectName;
	}
	
	public boolean containsPath(IPath absolutePath)
	{
		// Asserts run only when enabled. Otherwise this quietly returns false.
		assert( false ); // You probably didn't mean to call this method
		return false;
	}

	/** 
	 * Not supported for local sources.
	 */
	public IPath getRelativePath( IPath absolutePath )
	{
		assert( false ); 
		return null;
	}
	
	/**
	 * @return a unique key identifying this source.
	 */
	public String getKey()
	{
		// Example: project Foo gives key local_Foo.
		return new StringBuffer("local_").append( fProjectName ).toString();
	}
		
	public String getCacheFileBase()
	{
		// Example: project Foo gives local_Foo_, the key plus a trailing underscore.
		return new StringBuffer("local_").append( fProjectName ).append( "_" ).toString();
	}
}

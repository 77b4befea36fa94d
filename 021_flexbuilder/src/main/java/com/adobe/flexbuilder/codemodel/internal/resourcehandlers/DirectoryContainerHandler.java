package com.adobe.flexbuilder.codemodel.internal.resourcehandlers;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.FileSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.IFileSpecification;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handler that simply expands directories.
 * 
 * @see IContainerHandler
 */

public class DirectoryContainerHandler implements IContainerHandler
{
	/**
	 * Make sure the manager loads and installs us.
	 */
	public static void initialize()
	{
		// Calling this forces the singleton to be created, and its constructor registers it with
		// the manager.
		getHandler();
	}

	/**
	 * Singleton accessor.
	 * @return The singleton handler
	 */
	public static DirectoryContainerHandler getHandler()
	{
		return sHandler;
	}
	
	/**
	 * Singleton handler
	 */
	private static DirectoryContainerHandler sHandler =
		new DirectoryContainerHandler(); 
	
	/**
	 * Singleton constructor. We register ourself with the resourcemanager.
	 */
	private DirectoryContainerHandler()
	{
		// install us with the resourcemanager
		ResourceHandlerManager manager = 
			CMFactoryInternal.getResourceHandlerManager();
		manager.addContainerHandler( this );	
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean canInspectContainer( IFileSpecification fileSpecification )
	{
		if ( fileSpecification instanceof FileSpecification )
		{
			File handle = ( (FileSpecification)fileSpecification ).getFileHandle();

			// Plain files, and paths that do not exist, are not containers for this handler.
			return handle.isDirectory();
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public List inspectContainer( IFileSpecification fileSpecification )
	{
		// Null is returned for non-file specifications or non-directories; an unreadable directory
		// instead yields an empty list.
		List list = null;

		if ( fileSpecification instanceof FileSpecification )
		{
			File handle = ( (FileSpecification)fileSpecification ).getFileHandle();

			if ( handle.isDirectory() )
			{
				list = new ArrayList();
				File[] files = handle.listFiles();
				// listFiles returns null if the directory cannot be read
				if ( files != null )
				{
					for ( int i = 0; i < files.length; i++ )
					{
						// Entries are not filtered, so subdirectories come back too and can be
						// expanded again by a container handler.
						list.add( new FileSpecification( files[i].toString() ) );
					}
				}
			}
		}
		return list;
	}

}

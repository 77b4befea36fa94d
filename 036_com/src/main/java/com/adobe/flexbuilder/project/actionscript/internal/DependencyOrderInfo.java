/*
 * Records, for one project, the set of library files and a dependency-ordered list of their paths.
 * getOrderedList(File[]) returns that order only if every given library was in the recorded set,
 * and trims it to the given libraries when the counts differ; otherwise it returns null.
 */
package com.adobe.flexbuilder.project.actionscript.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DependencyOrderInfo 
{
	/**
	 * Lowercased absolute paths, so the membership tests below ignore case.
	 */
	private ArrayList<String> libraryNames = null;
	private List<String> orderedList = null;
	
	DependencyOrderInfo ( File[] libs, List<String> orderedList )
	{		
		libraryNames = new ArrayList<String>();
		
		for ( File file: libs )
		{
			// Null entries are skipped and are not recorded.
			if (file != null)
				libraryNames.add ( file.getAbsolutePath ().toLowerCase () );
		}
		
		this.orderedList = orderedList;
	}
	
	public boolean isAllLibrariesPresent(File[] libs)
	{
		// Null input reports true without checking each path.
		if ( libs == null || libraryNames==null )
			return true;
		
		for ( File file: libs )
		{
			if(file == null) 
				continue;
			
			if ( !libraryNames.contains ( file.getAbsolutePath ().toLowerCase () ) )
			{
				return false;

			}
		}

		return true;
	}

	public List<String> getOrderedList()
	{
		return this.orderedList;
	}
	
	public List<String> getOrderedList( File[] libs )
	{
		if ( isAllLibrariesPresent ( libs ) )
		{
			// Example: recorded order [a, b, c] with libs {a, c} gives sizes 2 and 3, so the
			// result is [a, c] in the recorded order. When the counts match, the stored list
			// itself is returned.
			if ( libs!=null && orderedList!=null && libs.length != orderedList.size () )
			{
				ArrayList<String> requredlibraryFilePaths = new ArrayList<String> ();
				
				for ( File file: libs )
				{
					if(file != null)
					{
						requredlibraryFilePaths.add(file.getAbsolutePath ().toLowerCase ());
					}
				}
				
				List<String> requiredOrderedLibPaths  = new ArrayList<String>();
				
				for(String  orderedPath : orderedList)
				{
					if(requredlibraryFilePaths.contains(orderedPath.toLowerCase()))
					{
						requiredOrderedLibPaths.add(orderedPath);
					}
				}

				return requiredOrderedLibPaths;
			}
			else
			{
				return orderedList;
			}
		}	
		else 
		{
			// Null means at least one given library was not recorded when the order was stored.
			return null;
		}
	}

}

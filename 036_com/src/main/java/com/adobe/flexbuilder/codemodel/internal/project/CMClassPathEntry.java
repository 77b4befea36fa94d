package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;

import org.eclipse.core.runtime.IPath;

/**
 * CM adapter for a classPathEntry instance
 */
public class CMClassPathEntry implements ICMClassPathEntry
{
	private IClassPathEntry fEntry;
	
	/** Resolved path entry */
	private IPath fResolvedPath;
	
	/** Source path entry */
	private IPath fSourcePath;
	
	// Creates a CM-specific version of a classpath entry
	public CMClassPathEntry( IClassPathEntry entry )
	{
		super();
		fEntry = entry;
	}
	
	// Gets the project's own classpath entry this entry stands for
	public Object getSourceEntry()
	{
		return fEntry;
	}
	
	// Gets the kind of ClassPathEntry this entry is
	public ClassPathKind getKind()
	{
		// Only KIND_PATH, KIND_LIBRARY_FILE and KIND_FLEX_ANE_FILE are mapped. Callers must handle null for any other kind.
		switch( fEntry.getKind())
		{
			case IClassPathEntry.KIND_PATH:
				return ClassPathKind.PATH;
			
			case IClassPathEntry.KIND_LIBRARY_FILE:
			case IClassPathEntry.KIND_FLEX_ANE_FILE:
				return ClassPathKind.LIBRARY_FILE;
			
			default: return null;
		}
	}
	
	// Gets the type of linking used for libraries
	public LinkType getLinkType()
	{
		switch ( fEntry.getLinkType() )
		{
			case IClassPathEntry.LINK_TYPE_DEFAULT:
				return LinkType.LINK_TYPE_DEFAULT;
				
			case IClassPathEntry.LINK_TYPE_INTERNAL:
				return LinkType.LINK_TYPE_INTERNAL;
				
			case IClassPathEntry.LINK_TYPE_EXTERNAL:
				return LinkType.LINK_TYPE_EXTERNAL;
				
			case IClassPathEntry.LINK_TYPE_RSL:
				return LinkType.LINK_TYPE_RSL;
				
			case IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL:
				return LinkType.LINK_TYPE_CROSS_DOMAIN_RSL;
			
			// Any other link type falls back to the default link type, so no null is ever
			// returned here.
			default: return LinkType.LINK_TYPE_DEFAULT;
		}
	}
	
	// Gets the project source pathentry if it exists
	public IPath getSourcePath()
	{
		// Cached after the first non-null read. A null result is fetched again on the next call.
		if ( fSourcePath == null )
		{
			fSourcePath = fEntry.getSourcePath();
		}
		
		return fSourcePath;
	}
	
	// Gets the location of the library project behind this entry if it exists
	public IPath getLibraryProjectPath()
	{
		// Null when the entry is not backed by a library project.
		IFlexLibraryProject libProj = fEntry.getFlexLibraryProject();
		
		if ( libProj != null )
		{
			return libProj.getProject().getLocation();
		}
		
		return null;
	}
	
	// Gets the path of this classpathentry
	public IPath getResolvedPath()
	{
		// Same lazy caching as the source path. Changes to the wrapped entry after the first
		// non-null read are not seen.
		if ( fResolvedPath == null )
		{
			fResolvedPath = fEntry.getResolvedPath();
		}
		
		return fResolvedPath;
	}
}

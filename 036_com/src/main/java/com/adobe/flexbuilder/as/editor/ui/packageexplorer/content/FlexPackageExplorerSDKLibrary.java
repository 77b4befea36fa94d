package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPath;
import com.adobe.flexbuilder.project.IClassPathEntry;

/**
 * Represents a library on the library path within the Adobe Flex SDK.  
 */
public class FlexPackageExplorerSDKLibrary
	extends AbstractFlexPackageExplorerLibrary
{
	/**
	 * Constructs a library entry to represent the passed in class path entry in the Flex
	 * package explorer.
	 * 
	 * @param fpeLibraryPath -- The parent library path.
	 * @param classPathEntry -- The corresponding class path entry.
	 */
	public FlexPackageExplorerSDKLibrary( IFlexPackageExplorerLibraryPath fpeLibraryPath, IClassPathEntry classPathEntry )
	{
		super( fpeLibraryPath );
		fClassPathEntry	= classPathEntry;
	}

	@Override
	public String getLabel( )
	{
		String fullPath	= fClassPathEntry.toString( );
		// A backslash is looked for first, and the forward slash only when the path has no
		// backslash. With neither, the index stays -1 and the whole string is returned;
		// "a/b/c.swc" gives "c.swc".
		int		endPathLoc	= fullPath.lastIndexOf( '\\' );
		if ( endPathLoc == -1 )	endPathLoc = fullPath.lastIndexOf( '/' );
		return fullPath.substring( endPathLoc + 1 );
	}
}

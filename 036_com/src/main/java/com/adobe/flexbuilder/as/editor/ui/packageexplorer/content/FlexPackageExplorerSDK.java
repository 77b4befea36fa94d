package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResourcelessContent;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

/**
 * Represents an entry for an Adobe Flex SDK.
 */
public class FlexPackageExplorerSDK	
	extends AbstractFlexPackageExplorerLibraryPathChild
	implements IFlexPackageExplorerResourcelessContent
{
	/**
	 * Constructs a new entry to represent the Adobe Flex SDK.
	 * 
	 * @param fpeLibraryPath -- The parent library path.
	 */
	public FlexPackageExplorerSDK( FlexPackageExplorerLibraryPath fpeLibraryPath )
	{
		super( fpeLibraryPath );
	}
	
	public Object getAdapter( Class type )
	{
		return null;
	}	
	
	@Override
	public boolean equals( Object obj )
	{
		boolean	isEqual	= false;
		if ( obj instanceof FlexPackageExplorerSDK )
		{
			FlexPackageExplorerSDK sdk	= ( FlexPackageExplorerSDK ) obj;
			// Two SDK entries are equal only when they share the library path and show the same
			// label, so renaming the project's SDK makes an older entry unequal.
			isEqual	= sdk.getLibraryPath( ).equals( fLibraryPath ) && sdk.getLabel( ).equals( getLabel( ) );
		}
		return isEqual;
	}

	public boolean hasChildren( )
	{
		// The children map is filled only through addChild, so an SDK with no library file entries added
		// reports no children.
		if ( fChildren.size( ) > 0 ) return true;
		else return false;
	}
		
	/**
	 * Adds a new FPE library path child to this item's collection of children.
	 * 
	 * @param child	-- The child to add.
	 */
	public void addChild( IFlexPackageExplorerLibraryPathChild child ) {
		assert(child instanceof AbstractFlexPackageExplorerLibrary);
		FlexPackageExplorerContentManager manager	= FlexPackageExplorerContentManager.getInstance( );			
		IClassPathEntry entry	= ( ( AbstractFlexPackageExplorerLibrary ) child ).getClassPathEntry( );
		// Only library file class path entries become children. Each is keyed by its entry, so adding
		// the same entry twice replaces the earlier library.
		if ( entry.getKind( ) == IClassPathEntry.KIND_LIBRARY_FILE )
		{
			FlexPackageExplorerSDKLibrary	lib	= manager.getSDKLibrary( fLibraryPath, entry );
			fChildren.put( entry, lib );
		}
		else
		{
			entry.getKind( );
		}
	}

	public String getLabel( )
	{
		String	sdkName	= Messages.getString( "FlexPackageExplorerSDK.Label" ); //$NON-NLS-1$
		IFlexSDK sdk = fLibraryPath.getActionScriptProject( ).getProjectSettings( ).getFlexSDK( );
		// The bundled label is kept when the project has no SDK or the SDK has no name.
		if ( sdk != null && sdk.getName( ) != null ) sdkName	= sdk.getName( );
		return sdkName;
	}

	@Override
	public String getType( )
	{
		return "%typeSDK"; //$NON-NLS-1$
	}
}

package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorerPresentationStyle;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Represents a source root.  The source root is the top-most location in which a package
 * structure is created, under which default files and packages are placed, etc.
 */
public class FlexPackageExplorerSourceRoot
	extends FlexPackageExplorerContainer
{
	/** The default package in which loose files are placed.*/
	private FlexPackageExplorerDefaultPackage	fDefaultPackage	= new FlexPackageExplorerDefaultPackage( this );
	
	/**
	 * Constructs a new source root representative of the passed in container.
	 * 
	 * @param container	-- The container of this source root.
	 */
	public FlexPackageExplorerSourceRoot( IContainer container )
	{
		super( container );
	}
	
	@Override
	public boolean equals( Object obj )
	{
		boolean isEqual	= false;
		if ( obj instanceof FlexPackageExplorerSourceRoot )
		{
			FlexPackageExplorerSourceRoot root	= ( FlexPackageExplorerSourceRoot ) obj;
			// Equality needs both the same default package and the same container.
			isEqual	= fDefaultPackage.equals( root.getDefaultPackage( ) ) && fContainer.equals( root.getResource( ) );
		}
		return isEqual;
	}

	/**
	 * Returns the default package associated with this source root.  Since there can 
	 * be only one default package per source root, we can store it centrally at this
	 * level and access it via this method.
	 * 
	 * @return The default package.
	 */
	public FlexPackageExplorerDefaultPackage getDefaultPackage( )
	{
		return fDefaultPackage;
	}
	
	@Override
	public Object[] getChildren( )
	{		
		// Tracks if a default package should be created.  This is to ensure we only add a default
		// package if has loose files for which it is responsible.
		boolean					addedDefaultPackage	= false;
		ArrayList<Object>		rootChildren		= new ArrayList<Object>( );
		ArrayList<IFile>		nonCodeFiles		= new ArrayList<IFile>( );
		// A closed project's members are never read, and no library path children are added for
		// it.
		if( !( fContainer instanceof IProject ) || ( ( IProject ) fContainer ).isOpen( ) )
		{
			try 
			{
				IResource[] containerChildren = this.fContainer.members( );
	
				// Add any children that are sourceRoot directories.  This indicates nesting (ie. src/utils/src)			
				for( int i = 0; i < containerChildren.length; i ++ )
				{
					// Nested source roots are added first so that they list ahead of the default
					// package and the packages.
					FlexPackageExplorerSourceRoot srcRoot	= FlexPackageExplorerContentManager.getInstance( ).getSourceRoot( containerChildren[ i ] );
					if ( srcRoot != null && srcRoot.getResource( ).equals( containerChildren[ i ] ) )
					{
						rootChildren.add( srcRoot );
					}
				}			
				// The default package is placed here to fix its position. It is taken out again at
				// the end unless some file was accepted into it.
				rootChildren.add( fDefaultPackage );
	
				// Parse through the resources of the container			
				if( !FlexPackageExplorerPresentationStyle.getInstance( ).isFlat( ) )
				{
					for( int i = 0; i < containerChildren.length; i ++ )
					{
						if( containerChildren[ i ] != null )
						{
							FlexPackageExplorerSourceRoot srcRoot	= FlexPackageExplorerContentManager.getInstance( ).getSourceRoot( containerChildren[ i ] );							
							// Resources whose names start with a dot are listed as plain
							// resources, never as packages.
							if( ( containerChildren[ i ].getName( ).substring( 0, 1 ).equals( "." ) ) )
							{
								rootChildren.add( containerChildren[ i ] );
							}
							// Add any subfolders to the internal collection
							else if( containerChildren[ i ] instanceof IFolder && !( srcRoot != null && srcRoot.getResource( ).equals( containerChildren[ i ] ) ) )
							{															
								// Special resources, names that are not valid package names, and
								// folders named "libs" or "bin-release" are shown as plain
								// folders.
								if( !FlexProjectManager.isSpecialResource( containerChildren[ i ] ) &&
									FlexPackageExplorerPackage.isValidPackageName( containerChildren[ i ].getName( ) ) &&
									!containerChildren[ i ].getName( ).equals( "libs" ) && !containerChildren[ i ].getName( ).equals( "bin-release" ) ) //$NON-NLS-1$ //$NON-NLS-2$
								{
									FlexPackageExplorerPackage fpePackage	= FlexPackageExplorerContentManager.getInstance( ).getPackage( this, ( IFolder ) containerChildren[ i ], true );
									IFlexPackageExplorerResource	fpeParent	= FlexPackageExplorerContentManager.getInstance( ).getResource( ( IResource ) fpePackage.getParent( ) );
									String		parentQualifiedName	= fpeParent instanceof FlexPackageExplorerPackage ? ( ( FlexPackageExplorerPackage ) fpeParent ).getQualifiedName( ) : "";
									// When the package's parent has no explorer resource, the raw
									// folder is listed instead of a package.
									if ( fpeParent != null )
									{										
										// A package with no files of its own may collapse into its
										// single-folder descendant chain, which is then shown with
										// its qualified name. Folder a holding only folder b with
										// files shows as one qualified entry.
										if( fpePackage.getFileChildren( ).length == 0 )
										{
											FlexPackageExplorerPackage	consolidatedChild = getConsolidatedChild( containerChildren[ i ] );
											if ( consolidatedChild != null )
											{
												consolidatedChild.setShowQualifiedName( true, parentQualifiedName );
												rootChildren.add( consolidatedChild );
											}
											else
											{
												fpePackage.setShowQualifiedName( false, parentQualifiedName );
												rootChildren.add( fpePackage );
											}
										}
										else
										{
											fpePackage.setShowQualifiedName( false, parentQualifiedName );
											rootChildren.add( fpePackage );
										}
									}
									else
									{
										rootChildren.add( containerChildren[ i ] );									
									}
								}
								else
								{									
									rootChildren.add( containerChildren[ i ] );
								}
							}
							// default package adds
							else if( containerChildren[ i ] instanceof IFile )
							{
								// If the default package accepts the file, it is not added to the normal children
								// because it is now the responsibility of the default package
								if ( fDefaultPackage.addFile( ( IFile ) containerChildren[ i ] ) )
									addedDefaultPackage	= true;
								else
									nonCodeFiles.add( ( IFile ) containerChildren[ i ] );
							}
						}				
					}
				}
				else
				{
					for( int i = 0; i < containerChildren.length; i ++ )
					{
						if( containerChildren[ i ] != null)
						{
							IResource child = containerChildren[ i ];		
							FlexPackageExplorerSourceRoot srcRoot	= FlexPackageExplorerContentManager.getInstance( ).getSourceRoot( containerChildren[ i ] );							
							// Nested source roots were already added by the first loop, so they
							// are skipped here.
							if ( srcRoot == null || !srcRoot.getResource( ).equals( containerChildren[ i ] ) )
							{
								if( child instanceof IFolder && !FlexProjectManager.isSpecialResource( child ) &&
									FlexPackageExplorerPackage.isValidPackageName( containerChildren[ i ].getName( ) ) &&
									!containerChildren[ i ].getName( ).equals( "bin-release" ) && !containerChildren[ i ].getName( ).equals( "libs" ) ) //$NON-NLS-1$ //$NON-NLS-2$
								{
									// To make sure that flat packages take the qualified name as they
									// are at the top level (i.e. not under any folders that reflect
									// part of their package)
									FlexPackageExplorerPackage	fpePackage	= FlexPackageExplorerContentManager.getInstance( ).getPackage( this, ( IFolder ) containerChildren[ i ], true );
									IFlexPackageExplorerResource fpeParent	= FlexPackageExplorerContentManager.getInstance( ).getResource( ( IResource ) fpePackage.getParent( ) );
									if ( fpeParent != null )
									{
										// With a known parent, the folder and every valid nested
										// folder are listed flat, each with its qualified name.
										addFlatPackages( rootChildren, child );
									}
									else
									{
										// With no known parent, the package still shows its
										// qualified name, with no parent prefix.
										fpePackage.setShowQualifiedName( true, "" ); //$NON-NLS-1$
										rootChildren.add( fpePackage );
									}
								}
								// default package adds
								else if( child instanceof IFile && !FlexProjectManager.isSpecialResource( child ) )
								{
									// If the default package accepts the file, it is not added to the normal children
									// because it is now the responsibility of the default package
									if( fDefaultPackage.addFile( ( IFile ) containerChildren[ i ] ) )
										addedDefaultPackage	= true;
									else
										nonCodeFiles.add( ( IFile ) containerChildren[ i ] );
								}
								else
								{									
									rootChildren.add( child );
								}
							}
						}				
					}					
				}
			} 
			catch( CoreException e )
			{
				e.printStackTrace( );
			}			
			
			// Only a project root lists the library path entries, after its own resources.
			if( fContainer instanceof IProject )
			{
				// Add the library path children
				IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject( fContainer );
				FlexPackageExplorerLibraryPath	fpeLibraryPath	= FlexPackageExplorerContentManager.getInstance( ).getLibraryPath( asProject, true );									
				Object[]	libraryPathChildren	= fpeLibraryPath.getChildren( );
				for( int i = 0; i < libraryPathChildren.length; i ++ )
				{
					rootChildren.add( libraryPathChildren[ i ] );												
				}				
			}			
		}
		
		// Only show the default package if there are loose files to go in it.  Otherwise
		// it should be removed.
		if ( !addedDefaultPackage ) rootChildren.remove( fDefaultPackage );
		
		// At the end, add all loose files so that they appear at the bottom of the resources
		rootChildren.addAll( nonCodeFiles );
		
		return rootChildren.toArray( );
	}
	
	/**
	 * Adds all nested packages into the flat view.  This involves a recursive function
	 * to go through the subfolders to find all packages.
	 * 
	 * @param root -- The list of resources at the root of the flat view.
	 * @param child -- The current package/folder to check.
	 */
	private void addFlatPackages( List<Object> root, IResource child )
	{
		try
		{
			if( child instanceof IFolder && FlexPackageExplorerPackage.isValidPackageName(child.getName()))
			{
				// Set the package to use a fully qualified path
				FlexPackageExplorerPackage	fpePackage	= FlexPackageExplorerContentManager.getInstance( ).getPackage( this, ( IFolder ) child, true );
				fpePackage.setShowQualifiedName( true, "" );
				// A folder is listed in the flat view only if it holds files or has no members at
				// all. A folder holding only subfolders is represented by those subfolders.
				if ( fpePackage.getFileChildren( ).length > 0 || ( ( IContainer ) fpePackage.getResource( ) ).members( ).length == 0 )
					root.add( fpePackage );
				// A subfolder with an invalid package name fails the check above, which also ends
				// the descent, so nothing beneath it is listed.
				IResource[]	grandChildren	= ( ( IFolder ) child ).members( );
				for ( int j = 0; j < grandChildren.length; j ++ )
				{									
					if ( grandChildren[ j ] instanceof IFolder )
						addFlatPackages( root, grandChildren[ j ] );
				}				
			}
		}
		catch( CoreException e )
		{
			// Nothing to do on a failure
			e.printStackTrace( );
		}		
	}
	
	/**
	 * Identifies the aggregated package for all nested packages within the passed
	 * in package.  It performs this work by recursively checking through the subfolders
	 * of the passed in package, until either there are providers (i.e. folder, files, etc.)
	 * inside the subfolder indicating the new package, or there are more than one package
	 * present in the passed in package.
	 * 
	 * @param child -- A candidate for the child of aggregation.
	 * @return The aggregate package.
	 */
	private FlexPackageExplorerPackage getConsolidatedChild( IResource child )
	{
		try
		{
			if ( child instanceof IFolder )
			{
				IFolder	pkg	= ( IFolder ) child;
				FlexPackageExplorerPackage	fpePackage	= FlexPackageExplorerContentManager.getInstance( ).getPackage( this, pkg, true );
				// The chain continues only while the folder has exactly one member and that
				// member's name is a valid package name. Each folder passed on the way is marked
				// to show its qualified name.
				if ( pkg.members( ).length == 1 && FlexPackageExplorerPackage.isValidPackageName( pkg.members( )[ 0 ].getName( ) ) )
				{
					IFlexPackageExplorerResource	parent	= FlexPackageExplorerContentManager.getInstance( ).getResource( child.getParent( ) );
					String		parentQualifiedName	= parent instanceof FlexPackageExplorerPackage ? ( ( FlexPackageExplorerPackage ) parent ).getQualifiedName( ) : "";
					fpePackage.setShowQualifiedName( true, parentQualifiedName );
					return getConsolidatedChild( pkg.members( )[ 0 ] );
				}
				else
				{
					// Two or more members, no members, or a single member with an invalid name
					// ends the chain at this folder.
					return fpePackage;
				}
			}
		}
		catch( CoreException e )
		{
			e.printStackTrace( );
		}
		// A file ends the recursion: use the package of its parent folder
		return FlexPackageExplorerContentManager.getInstance( ).getPackage( this, ( IFolder ) ( ( IFile ) child ).getParent( ), true );
	}
}

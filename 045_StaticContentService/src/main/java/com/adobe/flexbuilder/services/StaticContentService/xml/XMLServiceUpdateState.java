package com.adobe.flexbuilder.services.StaticContentService.xml;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.ServiceConfigParams;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.DuplicateNodeException;
import com.adobe.flexbuilder.DCDService.introspection.data.EntityTreeNode;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.StaticContentService.Messages;

import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * State implementation for updating an existing XML service instance.
 */
public class XMLServiceUpdateState extends XMLService
{
	/**
	 * Creates an instance of this class.
	 * 
	 * @param flexService Instance of the service associated with this operation.
	 * @param entities Collection of entities associated with this operation.
	 * @param projectSettings Collection of parameters associated with this operation.
	 */
	public XMLServiceUpdateState( IFlexService flexService, Collection<IComplexType> entities, HashMap<ProjectConfigParams, String> projectSettings )
	{
		super( flexService, entities, projectSettings );
		// The base constructor runs first, so the package names and location set here overwrite
		// whatever it set up from the same service.
		init( flexService );
	}

	/**
	 * Updates this instance using the specified Flex service.
	 * 
	 * @param flexService Instance of the service associated with this operation.
	 */
	public void init( IFlexService flexService )
	{
		setPackageName( flexService.getPackageName( ) );
		setEntityPackageName( flexService.getTypePackageName( ) );

		// Set the isLocal flag. If a user has either provided a local schema
		// file or remote schema url for bindable array generation.
		setLocal( true );
		// A service whose display option is a URL is treated as remote; every other case stays
		// local, which decides the warning text and whether updateFlexService regenerates.
		if( getIsDisplayOptionURL( getOperation( ) ))
		{
			setLocal( false );
		}

		// Set the URL / Location of the xml file, representing xml schema 
		// or xml response.
		String location = getDisplayURL( getOperation( ) );
		// The location may be null when the operation has no display URL; it is stored as is.
		setLocation( location );
	}

	/**
	 * This method is no-operation; the entity package name is always accepted.
	 */
	@Override
	public boolean validateEntityPackageName( String typeName )
	{
		return true;
	}

	/**
	 * This method will validate the selected node by invoking the base class
	 * implementation. After that, if introspection succeeded, it will check
	 * whether the node referenced by the operation's XPath can still be found,
	 * and show a warning if it cannot.
	 */
	@Override
	public boolean validateSelectedNode( )
	{
		boolean complete = super.validateSelectedNode( );

		// Only checks the stored XPath once introspection has produced a tree; the base result in
		// complete is returned unchanged, so a missing node only warns and never blocks.
		if( introspected )
		{
			String xPath = xmlServiceModel.getOperation( ).getXPath( );
			HTTPServiceOperation operation = xmlServiceModel.getOperation( );
			EntityTreeNode entityTreeNode = XMLServiceUtility.findNode( operation.getXPath( ), getRootNode( ) );
			// A null XPath means no node was ever chosen, so there is nothing to report as lost.
			if( ( entityTreeNode == null ) && ( xPath != null ) )
			{
				// Without a root there is no name to show, so the warning is skipped.
				if( getRootNode( ) != null )
				{
					String rootNodeName = getRootNode( ).getName( );
					String displayableXpath = XMLServiceUtility.getDisplayableXPath( xPath, rootNodeName );
					if( isLocal( ) )
					{
						String message = Messages.getString( "StaticContent.PropertiesPage.localFile.NodeNotFound", displayableXpath, rootNodeName );
						setMessage( message, IMessageProvider.WARNING );
					}
					else
					{
						String message = Messages.getString( "StaticContent.PropertiesPage.url.NodeNotFound", displayableXpath, rootNodeName );
						setMessage( message, IMessageProvider.WARNING );
					}
				}
			}
		}
		return complete;
	}
	
	/**
	 * This method is no-operation; the service name is always accepted.
	 */
	@Override
	public boolean validateServiceName( String serviceName )
	{
		return true;
	}
	
	/**
	 * This method will update the root and selected nodes using specified input.
	 * 
	 *  @param inputNode New input node to be used for updating the nodes.
	 *  @throws InvalidNameException If an invalid name is specified for the node.
	 *  @throws DuplicateNodeException If the specified node already exists.
	 */
	@Override
	public void updateRootAndSelectedNode( DataNode inputNode ) throws InvalidNameException, DuplicateNodeException, InvalidXMLResponseException
	{
		//invoke the base class to update the new inputNode
		super.updateRootAndSelectedNode( inputNode );
		// The stored XPath is re-applied to the new tree so an edit keeps the node chosen earlier;
		// if it no longer resolves, the root becomes the selection.
		EntityTreeNode foundNode = XMLServiceUtility.findNode( xmlServiceModel.getOperation( ).getXPath( ), getRootNode( ) );
		if( foundNode != null )
		{
			setSelectedNode( foundNode );
			setIsArray( foundNode.isArray( ) );
		}
		else
		{
			EntityTreeNode node = getRootNode( );
			setSelectedNode( node );
			// The root may be null here, in which case the array flag is cleared.
			setIsArray( node != null ? node.isArray( ) : false );
		}
	}

	/**
	 * Creates a linked file in the project.
	 * 
	 * This method was overridden to delete any existing linked file.
	 * 
	 * @param outputFolder Folder in which the file can be created.
	 * @return The created file, as returned by the base class.
	 */
	@Override
	public IFile createLinkedFileInProject( IFolder outputFolder )
	{
		IFile localSchemaFile = null;
		
		// check to see if there's an existing local schema file associated with the service
		String linkedFileName = xmlServiceModel.getFlexService( ).getConfig( ).getParams( ).get( ServiceConfigParams.SERVICE_LINKED_FILE.attributeName( ) );
		if( linkedFileName != null )
		{
			deleteLinkedFile( linkedFileName, outputFolder );
		}
		
		// generate a new file
		localSchemaFile = super.createLinkedFileInProject( outputFolder );

		return localSchemaFile;
	}

	/**
	 * Deletes the linked file (schema or xml) from the project.
	 * 
	 * @param fileName Name of the file, as it is currently known by the project.
	 * @param folder Folder in which the file is located.
	 */
	private void deleteLinkedFile( String fileName, IFolder folder )
	{
		// A missing folder means nothing to delete.
		if( !folder.exists( ) ) return;
		
		IFile file = folder.getFile( fileName );
		if( file.exists( ) )
		{
			try
			{
				// Forced delete; a failure is only logged, so creating the new file still goes
				// ahead.
				file.delete( true, null );
			}
			catch( Exception e )
			{
				DCDServicePlugin.log( e.getLocalizedMessage( ), e );
			}
		}
	}
	
	/**
	 * Validates the URL using user input.
	 * 
	 * @param url URL to validate.
	 */
	@Override
	public boolean validateURL( String url )
	{
		// Only a location the user edited gets the base class's full check; the stored one goes
		// through validateURL_internal instead.
		if( isLocationChangedByUser( ))
		{
			return super.validateURL( url );
		}
		
		return validateURL_internal( url );
	}
	
	/**
	 * Determines whether the package name has been renamed.
	 * 
	 * @return True if the package name has been renamed, otherwise false.
	 */
	@Override
	public boolean isPackageRenamed( )
	{
		// check if package is renamed
		String oldPackageName = xmlServiceModel.getFlexService( ).getPackageName( );
		// Comparison ignores case, so changing only letter case does not count as a rename; the
		// stored name must not be null.
		if( oldPackageName.equalsIgnoreCase( getPackageName( ) ) )
		{
			return false;
		}
		return true;
	}
	
	/**
	 * This method will update the specified Flex service instance.
	 */
	@Override
	public void updateFlexService( )
	{
		// A remote service that was never invoked keeps its existing types, but the package name
		// is written back in every case.
		if( isLocal( ) || super.isInvoked( ) )
		{
			// update the service based on local file response
			super.updateFlexService( );
		}
		xmlServiceModel.getFlexService( ).setPackageName( getPackageName( ) );
	}
}

package com.adobe.flexbuilder.services.StaticContentService.xml;

import com.adobe.flexbuilder.DCDService.core.HTTPFlexService;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.introspection.data.EntityTreeNode;
import com.adobe.flexbuilder.DCDService.introspection.data.XMLEntityTreeNode;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * This class will provide a collection of shared utility methods to be used by
 * the business logic layer for static content DCD services.
 */
public class XMLServiceUtility
{
	private static final String DOUBLE_COLON = "::"; //$NON-NLS-1$
	
	public static final String ROOT_URL = "ROOT_URL"; //$NON-NLS-1$
	public static final String SERVER_ROOT_URL = "SERVER_ROOT_URL";  //$NON-NLS-1$

	/**
	 * This method will return the node associated with the specified XPath.
	 * 
	 * @param filePath XPath, represented as a standard String.
	 * @param root Root node whose hierarchy will be used for object identification.
	 */
	public static EntityTreeNode findNode( final String filePath, final EntityTreeNode root )
	{
		if( ( filePath != null ) && ( root != null ) )
		{
			// The root must be an XMLEntityTreeNode; another EntityTreeNode type fails the cast.
			XMLEntityTreeNode n = (XMLEntityTreeNode)root;
			// Segments have the form "ns::name" or "::name"; a leading "/" or "//" gives empty
			// segments, which are skipped. For example "/a::item/::price" looks up item in
			// namespace a, then price with no namespace.
			String[] pathSegments = filePath.split( "/" );
			for( String path : pathSegments ) 
			{
				if( !StringUtils.isEmpty( path ) )
				{
					// A segment that matched nothing leaves n null, so the remaining segments
					// return null.
					if( n == null )
						return n;
				
					if( !path.startsWith( DOUBLE_COLON ) )
					{
						// A segment without "::" at all makes indexOf return -1 and substring
						// throw.
						String namespace = path.substring( 0, path.indexOf( DOUBLE_COLON ));
						path = path.substring( path.indexOf( DOUBLE_COLON ) );
						// Removes every "::", so a name that itself contains "::" loses it too.
						path = path.replace( DOUBLE_COLON, "" );
						n = (XMLEntityTreeNode)n.getChildByName( path, namespace );
					}
					else
					{
						path = path.replace( DOUBLE_COLON, "" );
						n = (XMLEntityTreeNode)n.getChildByName( path );
					}
				} 
			} 
			return n;
		}
		return null;
	}

	/**
	 * Returns a URL that is usable to locate artifacts on the web tier.
	 * 
	 * Note that this does not necessarily have to be a fully qualified URL.
	 * 
	 * @param flexService Instance of the service associated with this operation.
	 * @param operation HTTPServiceOperation object that provides information about the service operation.
	 * @param launchURL The url under which the client application is launched.
	 * @return String representing the processed URL.
	 */
	public static String getCompleteUrl( IFlexService flexService, HTTPServiceOperation operation, String launchURL )
	{
		// check if there exists a base url at the service level, using it if available
		String fullUrl = ( ( HTTPFlexService ) flexService ).getBaseUrl( ) != null ? ( ( HTTPFlexService ) flexService ).getBaseUrl( ) : operation.getRelativeUrl( ) + "";
		
		if( !isHttpUrl( fullUrl ) && ( launchURL != null ) )
		{
			return launchURL + (( launchURL.endsWith( "/" ) || fullUrl.startsWith( "/" ) ) ? "" : "/") +  fullUrl;
		}
		
		return fullUrl;
	}

	/**
	 * Returns the launch URL associated with this project.
	 * @return String representing the launch URL.
	 */
	public static String getLaunchURL( HashMap<ProjectConfigParams, String> fProjectSettings )
	{
		return fProjectSettings.get( ProjectConfigParams.LAUNCH_URL );
	}

	/**
	 * Returns the output folder, specified as a URL.
	 * @return URL of the output folder for the project.
	 */
	public static String getOutputFolderURL( HashMap<ProjectConfigParams, String> fProjectSettings )
	{
		return fProjectSettings.get( ProjectConfigParams.ROOT_URL );
	}	

	/**
	 * Checks whether the URL represents an http(s) URL.
	 * @param url URL to check.
	 * @return True if the url represents an HTTP(s) URL, otherwise false.
	 */
	public static boolean isHttpUrl(String url) 
	{
		// url must not be null; the scheme check ignores case.
		if( ( url.toLowerCase( ).startsWith( "http://" ) ) || url.toLowerCase( ).startsWith( "https://") ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the server root URL.
	 * @return URL of the server root directory.
	 */
	public static String getServerRootUrl( HashMap<ProjectConfigParams, String>fProjectSettings )
	{
		return fProjectSettings.get( ProjectConfigParams.SERVER_ROOT_URL );
	}

	/**
	 * Retrieves the absolute path for the specified relative path, by looking
	 * in the source folders and output folder of the specified project 
	 * settings. 
	 * 
	 * @param relativePath Relative path whose absolute path will be retrieved.
	 * @param fProjectSettings Collection of parameters associated with this operation.
	 * @return Absolute path associated with the specified path.
	 */
	public static String findAbsolutePath( String relativePath, HashMap<ProjectConfigParams, String> fProjectSettings )
	{
		IPath path = new Path( relativePath );
		// Absolute or invalid paths give null; only relative paths are resolved against the
		// project folders.
		if( !path.isValidPath( relativePath ) || path.isAbsolute( ) )
		{
			return null;
		}
				
		// Source folders are searched in order before the output folder, so a file in a source
		// folder wins over a copy in the output folder.
		for( String src : getSourceFolders( fProjectSettings ) )
		{
			File file = new Path( src ).append( path ).toFile( );
			if( file.isFile( ) )
			{
				return file.getAbsolutePath( );
			}
		}
		
		IPath outputFolderPath = getOutputFolderPath( fProjectSettings );
		if( outputFolderPath != null )
		{
			File file = getOutputFolderPath( fProjectSettings ).append( path ).toFile( );
			if( file.isFile( ) )
			{
				return file.getAbsolutePath( );
			}
		}
		return null;
	}

	/**
	 * Retrieves the absolute path for the specified relative path, by looking
	 * in the output folder and source folders of the specified server 
	 * configuration. 
	 * 
	 * @param relativePath Relative path whose absolute path will be retrieved.
	 * @param serverConfiguration Server configuration used to locate the specified path.
	 * @return Absolute path associated with the specified path.
	 */
	public static String findAbsolutePath( String relativePath, ServerConfiguration serverConfiguration )
	{
		IPath path = new Path( relativePath );
		if( !path.isValidPath( relativePath ) || path.isAbsolute( ) )
		{
			return null;
		}

		// Same search order as the project-settings version, but the output folder is always tried
		// and must not be null.
		for( String src : serverConfiguration.getSourceFolders( ) )
		{
			File file = new Path( src ).append( path ).toFile( );
			if( file.isFile( ) )
			{
				return file.getAbsolutePath( );
			}
		}

		String outputFolder = serverConfiguration.getAbsoluteOutputFolder( );
		File file = new Path( outputFolder ).append( path ).toFile( );
		if( file.isFile( ) )
		{
			return file.getAbsolutePath( );
		}
		return null;		
	}

	/**
	 * Returns the source folders associated with this instance.
	 * @return Collection of source folders, as an array of strings.
	 */
	public static String[] getSourceFolders( HashMap<ProjectConfigParams, String> fProjectSettings )
	{
		if( fProjectSettings.get( ProjectConfigParams.SOURCE_CONTAINERS ) != null )
		{
			// The setting holds folders joined by "::", e.g. "a::b" gives {"a", "b"}.
			return fProjectSettings.get( ProjectConfigParams.SOURCE_CONTAINERS ).split( "::" );
		}
		return new String[0];
	}

	/**
	 * Creates an IPath representation of the output folder.
	 * 
	 * @return IPath representing the output folder.
	 */
	private static IPath getOutputFolderPath( HashMap<ProjectConfigParams, String> fProjectSettings )
	{
		if( fProjectSettings.get( ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER ) != null ) 
		{
			return new Path( fProjectSettings.get( ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER ) );
		}
		return null;
	}
	
	/**
	 * Returns the first operation found using the specified service.
	 * 
	 * @param fService Flex service whose operation will be retrieved.
	 * @return HTTPServiceOperation representing the operation found in the specified service.
	 */
	public static HTTPServiceOperation getOperation( IFlexService fService )
	{
		List<IFlexServiceOperation> operationsList = fService.getOperations( );
		if( operationsList != null && operationsList.size( ) > 0 )
		{
			return (HTTPServiceOperation) operationsList.get( 0 );
		}
		return null;
	}

	/**
	 * Returns the entities known to the service wizard. 
	 * 
	 * @return Collection of entities, or an empty collection if there is no entity map.
	 */
	public static Collection<IComplexType> getEntities( )
	{
		Map<String, IComplexType> entities = ServiceWizard.getEntityMap( );
		Collection<IComplexType> entitiesCollection = new ArrayList<IComplexType>( );
		// Without a map an empty list is returned; otherwise the map's values collection is
		// returned as is.
		if( entities != null )
		{
			entitiesCollection = entities.values( );
		}
		return entitiesCollection;
	}
	
	/**
	 * Retrieves the file contents for the specified URL string.
	 * 
	 * @param completeUrl URL, as a standard string.
	 * @return Contents of the file referenced by the specified URL string.
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static String getFileContent( String completeUrl ) throws IOException, URISyntaxException
	{
		File file;
		if ( isFileUrl( completeUrl ) )
		{
			// it is a file URL e.g. file:/c:/foo/bar.txt, try getting the File object	
			try 
			{
				// new File(URI) rejects URIs it cannot map to a file, for example one with an
				// authority or query part; the URL's file part is used then.
				file = new File( new URI( completeUrl ) );
			} catch (IllegalArgumentException e)
			{
				// the URI could not be converted to a file, fall back to the URL's file part
				file = new File( new URL( completeUrl ).getFile( ) );
			}
		}
		else
		{
			// it's a normal local file path
			IPath path =  new Path( completeUrl );
			file = new File( path.toOSString( ) );
		}
		// A missing file gives null rather than an exception.
		if( file.exists( ) )
		{
			return DCRADServiceUtility.getFileContents( file.getAbsolutePath( ) );
		}
		return null;
	}
	
	/**
	 * Returns the display URL specified as part of the specified operation.
	 * 
	 * @param httpOperation Operation from which the display URL will be retrieved.
	 * @return The display URL, as a standard string.
	 */
	public static String getDisplayUrl( HTTPServiceOperation httpOperation )
	{
		String displayUrl = httpOperation.getInfo( "url group", "displayUrl");
		// Only plain local paths are converted to separators for this OS; URLs and file: URLs are
		// kept as stored.
		if( !StringUtils.isEmpty( displayUrl ) && !isHttpUrl( displayUrl ) && !isFileUrl( displayUrl ))
		{
			// convert a local path into its OS-specific form
			displayUrl = new Path( displayUrl ).toOSString( );
		}
		return displayUrl;
	}
	
	/**
	 * Stores the specified URL as the operation's display URL.
	 * 
	 * @param httpOperation Operation whose URL will be displayed.
	 * @param displayUrl The display URL, as a standard string.
	 */
	public static void setDisplayUrl( HTTPServiceOperation httpOperation, String displayUrl )
	{
		httpOperation.setInfo( "url group", "displayUrl", displayUrl );
	}

	/**
	 * Converts the specified XPath, which is based on the root node, into a XPath
	 * that can be used and displayed by the UI.
	 * 
	 * @param xPath XPath originally assigned to this operation.
	 * @param rootNode The root node name, or default root node if the name was not found.
	 * @return Formatted XPath, as a standard string.
	 */
    public static String getDisplayableXPath( String xPath, String rootNode )
	{
		// Prefixes the root name, e.g. root "r" and xPath "/::a/b::c" give "r/a/b::c": only a
		// leading "::" is removed, while a namespace prefix stays.
		String fullPath = rootNode + "/" + xPath;
		String result = "";
		String[] pathSegments = fullPath.split( "/" );

		for( String path : pathSegments ) 
		{
			if( !StringUtils.isEmpty( path ) && path.startsWith( DOUBLE_COLON ) )
			{
				path = path.replace( DOUBLE_COLON , "" );
				result += "/" + path;
				continue;
			}			
			result += "/" + path;
		}
		// Collapses the repeated slashes caused by empty segments, then drops one leading slash.
		result = result.replaceAll( "/+", "/" );
		if ( result.startsWith( "/" ) )
		{
			result = result.replaceFirst( "/" , "" );
		}
		return result;
	}

	/**
	 * Determines whether the file path is absolute.
	 * 
	 * @param completeUrl Absolute location, as a standard string.
	 * @param relativeUrl Relative location, as a standard string.
	 * @return True if the file path is absolute, otherwise false.
	 */
	public static boolean isAbsolutePath( String completeUrl, String relativeUrl )
	{
		if( !StringUtils.isEmpty( completeUrl ) && !StringUtils.isEmpty( relativeUrl ) )
		{
			IPath completePath = new Path( completeUrl );
			IPath relativePath = new Path( relativeUrl );
			// True only when both paths are equal after normalisation, meaning the complete URL
			// was given as is rather than built from a base.
			if( completePath.equals( relativePath ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines if the specified location represents a file using the file:/ scheme.
	 * 
	 * @param location Location, as a standard string.
	 * @return True if it is a file URL, otherwise false.
	 */
	public static boolean isFileUrl( String location )
	{
		if( location.toLowerCase( ).startsWith( "file:/" ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * Determines if the specified location is outside the source folders.
	 * 
	 * @param location The URL, as a standard string.
	 * @param fProjectSettings Project configuration parameters.
	 * @return True if the URL is outside source folder, otherwise false.
	 */
	public static boolean isOutsideSourceFolder( String location, HashMap<ProjectConfigParams, String> fProjectSettings )
	{
		Boolean isWIN32 = false;
		// On Windows, case is ignored by lowering both the location and every source folder before
		// the prefix test.
		if( Platform.getOS( ).equals( Platform.OS_WIN32 ))
		{
			isWIN32 = true;
			location = location.toLowerCase( );
		}

		IPath filePath = new Path( location );
		for( String src : getSourceFolders( fProjectSettings ) )
		{
			if( isWIN32 )
			{
				src = src.toLowerCase( );
			}

			IPath sourcePath = new Path( src );
			if( filePath.isAbsolute( ) )
			{
				if( sourcePath.isPrefixOf( filePath ) )
				{
					return false;
				}
			}
			else
			{
				// A relative location is resolved by findAbsolutePath; if it cannot be found
				// anywhere, it counts as outside.
				String absolutePath = findAbsolutePath( location, fProjectSettings );
				if( absolutePath != null )
				{
					if( isWIN32 )
					{
						if( sourcePath.isPrefixOf( new Path( absolutePath.toLowerCase( ))))
						{
							return false;
						}
					}
					else if( sourcePath.isPrefixOf( new Path( absolutePath )))
					{
						return false;
					}			
				}	
			}
		}
		// With no source folders configured, every location counts as outside.
		return true;
	}
}

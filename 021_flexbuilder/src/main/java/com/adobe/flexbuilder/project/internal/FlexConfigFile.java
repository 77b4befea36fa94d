/*
 * Reads the WEB-INF/flex/flex-config.xml file under a server root and turns its source-path,
 * library-path and namespace manifest entries into classpath entries and manifest paths. The file
 * is parsed on the first query and the result is cached, so later calls share one DOM. A missing
 * or unparsable file yields empty arrays rather than exceptions. getPathFromElement resolves the
 * text of each path element: against the server root when it starts with "/", and otherwise
 * against the folder that holds the config file.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class FlexConfigFile
{
	private IPath fServerPath;
	/**
	 * Folder that contains flex-config.xml; relative path entries are resolved against it.
	 */
	private IPath fWebAppPath;

	public FlexConfigFile( IPath serverPath )
	{
		fServerPath = serverPath;
		fWebAppPath = fServerPath.append( "/WEB-INF/flex/flex-config.xml" );
		// Appending the config path and dropping its last segment leaves the folder that holds the
		// file, so a server path /srv/app becomes /srv/app/WEB-INF/flex.
		fWebAppPath = fWebAppPath.removeLastSegments( 1 );
	}

	/**
	 * Cached parse result; it stays null while the file is missing or fails to parse.
	 */
	private Document fDocument = null;

	/**
	 * Returns null when there is no server path, when the file does not exist, or when parsing
	 * fails; parse errors are logged, not thrown.
	 */
	private Document parseFlexConfigFile()
	{
		if( fServerPath != null )
		{
			File file = fServerPath.append( "/WEB-INF/flex/flex-config.xml" ).toFile();
			if( file.exists() )
			{
				DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
				dBF.setIgnoringElementContentWhitespace( true );
				// Coalescing, together with dropping comments, merges CDATA and text split by
				// comments into one Text node, so getStringFromElement, which reads only the first
				// child, sees the whole value.
				dBF.setCoalescing( true );
				dBF.setIgnoringComments( true );
				DocumentBuilder builder;
				try
				{
					// keep external entities and DTDs out of the parse
					dBF.setFeature( "http://xml.org/sax/features/external-general-entities", false );
					dBF.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
					dBF.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
					builder = dBF.newDocumentBuilder();
					return builder.parse( file );
				}
				catch( SAXException e )
				{
					FlexProjectCore.log( "Could not parse Flex project settings.", e );
				}
				catch( IOException e )
				{
					FlexProjectCore.log( "Could not parse Flex project settings.", e );
				}
				catch( ParserConfigurationException e )
				{
					FlexProjectCore.log( "Could not parse Flex project settings.", e );
				}
			}
		}

		return null;
	}

	private synchronized Document getDocument()
	{
		// A failed parse leaves the field null, so each later call tries to read the file again;
		// synchronization stops concurrent callers from parsing twice.
		if( fDocument == null )
		{
			fDocument = parseFlexConfigFile();
		}
		return fDocument;
	}

	public IClassPathEntry[] getClassPath()
	{
		return getPathElementEntries( "source-path" );
	}

	public IClassPathEntry[] getLibraryPath()
	{
		return getPathElementEntries( "library-path" );
	}

	private IClassPathEntry[] getPathElementEntries( String elementTag )
	{
		ArrayList array = new ArrayList();

		Document doc = getDocument();
		if( doc == null )
		{
			return new IClassPathEntry[0];
		}

		// parse for the elements named by elementTag
		NodeList sourcePathElems = doc.getElementsByTagName( elementTag );
		for( int i = 0; i < sourcePathElems.getLength(); ++i )
		{
			Element sourcePathElem = (Element)sourcePathElems.item( i );
			NodeList pathElementNodes = sourcePathElem.getElementsByTagName( "path-element" );

			// parse each <path-element> node
			for( int j = 0; j < pathElementNodes.getLength(); ++j )
			{
				Element pathElementElem = (Element)pathElementNodes.item( j );

				// add the entry to the array.
				IPath resolvedPath = getPathFromElement( pathElementElem );
				if( resolvedPath != null )
				{
					// A resolved path whose last segment ends in .swc, in any case (Lib.SWC as
					// well), gets the three-argument entry; folders and other files get the
					// single-argument one.
					if( resolvedPath.lastSegment().toLowerCase().endsWith( ".swc" ) )
					{
						array.add( ClassPathEntryFactory.newEntry( 3, resolvedPath.toOSString() ) );
					}
					else
					{
						array.add( ClassPathEntryFactory.newEntry( resolvedPath.toOSString() ) );
					}
				}
			}
		}

		return (IClassPathEntry[])array.toArray( new IClassPathEntry[0] );
	}

	private String getStringFromElement( Element element )
	{
		String path = null;
		// Only the first child counts, and only when it is text; an element whose first child is
		// another element yields null.
		if( element != null && element.getFirstChild() != null && element.getFirstChild() instanceof Text )
		{
			path = ( (Text)element.getFirstChild() ).getData().trim();
		}
		return path;
	}

	/*
	 * Given a path element from the flex-config, return the path resolved against the server path (for paths
	 * starting with "/") or against the folder holding the flex-config.
	 */
	private IPath getPathFromElement( Element pathElement )
	{
		IPath entryPath = null;
		String path = getStringFromElement( pathElement );
		// Empty or whitespace-only text gives null, and callers drop that entry.
		if( path != null && path.length() > 0 )
		{
			if( path.startsWith( "/" ) )
			{
				// For example, "/libs/a.swc" resolves to <server>/libs/a.swc, while "libs/a.swc"
				// resolves to <server>/WEB-INF/flex/libs/a.swc.
				entryPath = fServerPath.append( path );
			}
			else
			{
				entryPath = fWebAppPath.append( path );
			}
		}

		return entryPath;
	}

	public XMLNamespaceManifestPath[] getManifestPaths()
	{
		List result = new ArrayList();
		Document doc = getDocument();
		if( doc == null )
		{
			return new XMLNamespaceManifestPath[0];
		}
		NodeList namespaceNodes = doc.getElementsByTagName( "namespace" );
		for( int i = 0; i < namespaceNodes.getLength(); i++ )
		{
			Element namespaceElement = (Element)namespaceNodes.item( i );
			String uri = null;
			// A uri attribute takes precedence over a nested <uri> element; a namespace with
			// neither, or with a uri element that has no text, is skipped.
			if( namespaceElement.hasAttribute( "uri" ) )
			{
				uri = namespaceElement.getAttribute( "uri" );
			}
			else
			{
				// Check either an attribute or a <uri> element
				NodeList uriElements = namespaceElement.getElementsByTagName( "uri" );
				if( uriElements.getLength() > 0 )
				{
					uri = getStringFromElement( (Element)uriElements.item( 0 ) );
				}
			}
			if( uri != null )
			{
				// Now look for a <manifest> element.
				NodeList manifestElements = namespaceElement.getElementsByTagName( "manifest" );
				// Each manifest element under the namespace gives one result that shares the
				// namespace uri; manifests whose text is empty are left out.
				for( int j = 0; j < manifestElements.getLength(); j++ )
				{
					Element element = (Element)manifestElements.item( j );
					IPath manifestPath = getPathFromElement( element );

					XMLNamespaceManifestPath manifestNSPath = new XMLNamespaceManifestPath( uri, manifestPath );

					if( manifestPath != null )
					{
						result.add( manifestNSPath );
					}
				}
			}
		}
		if( result.isEmpty() )
		{
			return new XMLNamespaceManifestPath[0];
		}
		return (XMLNamespaceManifestPath[])result.toArray( new XMLNamespaceManifestPath[0] );
	}

}

package com.adobe.flexbuilder.codemodel.internal.design;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexide.codemodel.internal.bridge.CMBridgeActivator;

import flex2.tools.oem.Toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Abstract class to read the design.xml (or refl.xml) from the
 * SWC file.
 */
public abstract class SWCXMLFileReader
{	
	/**
	 * Recursive method to iterate through DOM and localize any
	 * strings. Any strings of the pattern "%stringName" will
	 * be localized.
	 * 
	 * @param node Node to convert. Method iterate children also
	 * @param strings Property table with the localized strings
	 * that have the non-localized keys.
	 */
	protected void localizeStrings( Node node, Properties strings )
	{
		// A null table leaves the tree unchanged and skips the walk entirely, so callers may pass
		// the result of a missing properties file.
		if ( strings == null ) 
			return;

		// Only values whose first character is '%' are keys; the rest of the string after '%' is
		// the lookup key. A key with no entry keeps its original "%key" text.
		String s = node.getNodeValue();
		if ( s != null && s.length() > 0 && s.charAt( 0 ) == '%' )
		{
			String key = s.substring( 1 );
			String v = strings.getProperty( key );
			if ( v != null )
				node.setNodeValue( v );
		}

		NamedNodeMap nnm = node.getAttributes();
		if ( nnm != null )
		{
			int n = nnm.getLength();
			for ( int i = 0; i < n; i++ )
			{
				Attr attr = ( Attr )nnm.item( i );
				s = attr.getValue();
				if ( s != null && s.length() > 0 && s.charAt( 0 ) == '%' )
				{
					String key = s.substring( 1 );
					String v = strings.getProperty( key );
					if ( v != null )
						attr.setValue( v );
				}				
			}
		}

		// Recursion covers every descendant, so a single call on the Document localizes text nodes
		// and attributes of the whole tree.
		NodeList children = node.getChildNodes();
		if ( children != null )
		{
			int n = children.getLength();
			for ( int i = 0; i < n; i++ )
				localizeStrings( children.item( i ), strings );
		}
	}
	
	protected Properties loadLocalizedStrings( InputStream inputStream ) throws IOException
	{
		return Toolkit.loadProperties( inputStream );				
	}
	
	/**
	 * Converts an input stream (containing an design XML data)
	 * as well as associated localizaion properties to a DOM.
	 * 
	 * @param designXml Input stream containing design.xml in
	 * XML format.
	 * @param strings Property table containing translated
	 * strings.
	 * 
	 * @return DOM Document with localized values.
	 */
	protected Document readAndLocalizeXmlStream( InputStream designXml, Properties strings, String source )
	{
		Document doc = null;
		
		Exception ex = null;
		try
		{
			// Parse design xml.
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Whitespace-only text between elements is dropped and CDATA is merged into text, so
			// each text value is a single node the localizer can match on its leading '%'.
			docBuilderFactory.setIgnoringElementContentWhitespace( true );
			docBuilderFactory.setCoalescing( true );
			docBuilderFactory.setIgnoringComments( true );
			// Do not resolve external entities or DTDs.
			docBuilderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			docBuilderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			docBuilderFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			
			doc = docBuilder.parse( designXml );
			localizeStrings( doc, strings );		
		}
		catch ( IOException e ) 
		{
			ex = e;
		}
		catch ( ParserConfigurationException e ) 
		{
			ex = e;
		}
		catch( SAXException e ) 
		{
			ex = e;
		}
		
		// Parse and configuration failures are reported through the subclass and yield null, or a
		// partly built document, instead of an exception.
		if ( ex != null )
			handleError( source, ex );
		
		return doc;
	}
	
	/**
	 * Handle errors.
	 */
	public abstract void handleError( String source, Exception exception );
	
	/**
	 * Retrieves the design.xml and its associated properties file from the config folder
	 * in the flexbuilder plugin .
	 * @param designXmlFile - the design.xml (or refl.xml) name, including locale extension.
	 * @param designPropertiesFile - the properties file, including the locale extension. 
	 * @return the document. Must be cloned if it will be modified. May be null if nothing can be found.
	 */
	protected Document readAndLocalizeXmlFile(String designXmlFile, String designPropertiesFile )
	{
		CMBridgeActivator cmBridge = CMBridgeActivator.getDefault();
		
		// Either URL may be null when the file is absent from the bundle; the method below skips a
		// null path.
		URL urlPath = FileLocator.find( cmBridge.getBundle(), new Path( getConfigFolder() + "/" + designPropertiesFile ), null );
		URL xmlPath = FileLocator.find( cmBridge.getBundle(), new Path( getConfigFolder() + "/" + designXmlFile ), null );
		
		return readAndLocalizeXMLFile( xmlPath, urlPath, designXmlFile );
	}

	protected Document readAndLocalizeXMLFile( URL xmlPath, URL urlPath, String logString )
	{
		InputStream stream;

		// Reading properties
		Properties strings = null;
		Document doc = null;
		
		try
		{
			if ( urlPath != null )
			{
				// If openStream or loading throws, the stream is left unclosed and localization
				// proceeds with a null table.
				stream = urlPath.openStream();
				strings = loadLocalizedStrings( stream );
				stream.close();
			}
		}
		catch( IOException e )
		{
			// Only reached after urlPath was found non-null, so toString cannot fail here.
			handleError( urlPath.toString(), e );
		}

		// Reading design
		try
		{
			if ( xmlPath != null )
			{
				stream = xmlPath.openStream();
				doc = readAndLocalizeXmlStream( stream, strings, logString );
				stream.close();
			}
		}
		catch( IOException e )
		{
			handleError( xmlPath.toString(), e );
		}
		
		return doc;
	}
	
	protected abstract String getConfigFolder();
	
	protected abstract Document readHardcodedXmlFile( IClassPathEntry classPathEntry );
	
	/**
	 * Reads the design.xml (or reflection info) file from a SWC, and localize the contents
	 * according to the properties file for the platform locale (falling back to en_US) in the SWC.
	 * @param classPathEntry - the classpath entry
	 * @param xmlFilename - the name of the XML file inside the SWC
	 * @return the document or null if none
	 */
	protected Document readXmlFile( IClassPathEntry classPathEntry, String xmlFilename )
	{
		// Callers must pass an entry of a design kind accepted by DesignManager.
		assert DesignManager.isValidDesignKind( classPathEntry.getKind() );
		
		Document doc = null;

		IPath path = classPathEntry.getResolvedPath();
		if ( path != null )
		{
			try
			{
				// A missing or corrupt archive throws IOException, caught below as "no document".
				ZipFile file = new ZipFile( path.toOSString() );
				
				try
				{
					// Look for the design.xml. If it's not found, this SWC doesn't have a design definition.
					ZipEntry designXmlEntry = file.getEntry( xmlFilename );
					if ( designXmlEntry != null )
					{						
						String locale = Platform.getNL();
						
						// Either the full (L_CC), or the shorter (L) locale are acceptable for purposes
						// of finding the strings properties file. We have to check both.
						ZipEntry propertiesEntry = null;
						
						propertiesEntry = getPropertiesEntry( file, locale );
						
						// Lookup order: the platform locale (full, then two-letter), then en_US
						// (full, then "en"). With no match the XML is still read, unlocalized.
						if ( propertiesEntry == null && !"en_US".equals( locale ) )//$NON-NLS-1$
							propertiesEntry = getPropertiesEntry( file, "en_US" );//$NON-NLS-1$
						
						// Reading properties for a locale
						Properties strings = null;
						
						if ( propertiesEntry != null )
						{
							InputStream stream = file.getInputStream( propertiesEntry );
							strings = loadLocalizedStrings( stream );
							stream.close();
						}

						// Sanity check: verify that the design.xml file contain some bytes.
						{
							InputStream stream = file.getInputStream( designXmlEntry );
							// An empty entry returns null at once; the finally block still closes
							// the archive.
							if ( stream.read() == -1 )
								return null;
							stream.close();
						}
						
						// if there are no problems with the design file, try to read the contents
						// and then localize the strings before returning them.
						{
							// A fresh stream is needed because one byte was already consumed from
							// the check stream.
							InputStream stream = file.getInputStream( designXmlEntry );
							String source = xmlFilename + " from " + path.toOSString();
							doc = readAndLocalizeXmlStream( stream, strings, source );
							stream.close();
						}
						
						// Recorded only when the SWC supplied its own XML file, not for the
						// hardcoded fallback.
						setSource( classPathEntry.getValue() );
					}
					else
					{
						// An SWC without the named entry falls back to the subclass's built-in
						// document.
						doc = readHardcodedXmlFile( classPathEntry );
					}
				}
				finally
				{
					file.close();
				}
			}
			catch( IOException e )
			{
				// An unreadable SWC yields no document.
				doc = null;
			}
		}
		
		return doc;
	}
	
	/**
	 * Gets the properties file for a particular locale from a swc file.
	 * @param file
	 * @param lang_country - a locale in the format language_country such as en_US
	 * @return the properties file
	 */
	protected ZipEntry getPropertiesEntry( ZipFile file, String lang_country )
	{
		// For example, with locale "fr_FR" this first tries "locale/fr_FR/<name>", then
		// "locale/fr/<name>".
		String string1 = LOCALE + "/" + lang_country + "/" + getPropertiesFileName();//$NON-NLS-1$ 
		ZipEntry propertiesEntry = file.getEntry( string1 );
		
		if ( propertiesEntry == null )
		{
			// Assumes lang_country has at least two characters; a shorter string throws
			// StringIndexOutOfBoundsException.
			String string2 = LOCALE + "/" + lang_country.substring( 0, 2 ) + "/" + getPropertiesFileName();//$NON-NLS-1$ 
			propertiesEntry = file.getEntry( string2 );
		}
		
		return propertiesEntry;
	}
	
	protected abstract String getPropertiesFileName();
	
	protected void setSource( String source )
	{
	}
	
	/**
	 * locale directory name
	 */
	protected final static String LOCALE = "locale";//$NON-NLS-1$
}

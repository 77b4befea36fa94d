/*
 * Loads an XML file once, at construction, and keeps two lookups from it: the swfUrl of every swf
 * element in document order, and a map from className to extensionName built from the component
 * elements. A third map, unrelated to the file, records for each class whether it was marked as
 * seen, and defaults to false. Parse failures are logged and swallowed, which leaves the
 * collections empty rather than null.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ComponentExtensionMap 
{
	// tags
	public final String EXTENSION_MAP = "componentToExtensionMap";
	/**
	 * Element names are matched anywhere in the document, not only under a particular parent.
	 */
	public final String COMPONENT = "component";
	public final String SWF = "swf";
	
	// attributes
	public final String SWF_URL = "swfUrl";
	/**
	 * Both attributes are read from each component element, and each pair becomes one map entry.
	 */
	public final String CLASS_NAME = "className";
	public final String EXTENSION_NAME = "extensionName";
		
	/** the DOM document */
	private Document fDocument;

	/**
	 * Keyed by className. For a class listed twice, the later element's extensionName wins because
	 * put overwrites the earlier value.
	 */
	private HashMap m_compToExtension;
	private HashMap m_compSeen;
	private ArrayList m_swfList;


	/**
	 * Constructor
	 */
	public ComponentExtensionMap( String filename )
	{
		// The collections are created before init, so they exist even when parsing fails and
		// buildTestTree never runs.
		m_compToExtension = new HashMap();
		m_compSeen = new HashMap();
		m_swfList = new ArrayList();
		init(filename);
	}
 	
 	/**
 	 * parses the component extension map file
 	 */
  	protected final void init(String filename) {
  		try {
  			//Parse the document
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			factory.setCoalescing(true);
			factory.setIgnoringComments(true);
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Together with the general-entities feature above, this stops external entities from
			// being fetched while the file is parsed.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			fDocument = builder.parse(filename);
  			// Runs only after a successful parse, so fDocument is set by the time buildTestTree
  			// reads it.
  			buildTestTree();
  		} catch (SAXException ex) {			
			MXMLPlugin.log("SAXException in ManageExtensionMap.init(): ", ex);
		} catch (IOException ex) {
			MXMLPlugin.log("IOException in ManageExtensionMap.init(): ", ex);
  		} catch (ParserConfigurationException ex) {
			MXMLPlugin.log("ParserConfigurationException in ManageExtensionMap.init(): ", ex);  		
		} catch (FactoryConfigurationError e) {
			MXMLPlugin.log("FactoryConfigurationError setting in ManageExtensionMap.init(): ", null);  				
		}
    }
  	
  	/**
  	 * reads the swf list and the component to extension map from the parsed document
  	 */
  	private final void buildTestTree()
  	{
  		NodeList swfs = fDocument.getElementsByTagName( SWF );
  		int length = swfs.getLength();
  		// Each swf element adds one URL. A DOMException skips only that element, and the loop goes
  		// on with the next one.
  		for ( int i = 0; i < length; i++ )
  		{	  			
  			try
  			{		
				Node component = swfs.item(i);
				NamedNodeMap attributes = component.getAttributes();
				
				Node swfName = attributes.getNamedItem(SWF_URL);
				
				m_swfList.add( swfName.getNodeValue() );
  			}
  			catch( DOMException ex )
  			{
  				MXMLPlugin.log("DOMException in ManageExtensionMap.buildTestTree(): ", ex);
  			}
  		}	
  		
  		NodeList components = fDocument.getElementsByTagName(COMPONENT);
  			
  	    length = components.getLength();
	  	// Same pattern as the swf loop: one map entry per component element, with a DOMException
	  	// skipping just that element.
	  	for (int i = 0; i < length; i++) 
	  	{
	  		try
	  		{		
				Node component = components.item(i);
				NamedNodeMap attributes = component.getAttributes();
				
				Node className = attributes.getNamedItem(CLASS_NAME);
				Node extensionName = attributes.getNamedItem(EXTENSION_NAME);
				m_compToExtension.put( className.getNodeValue(), extensionName.getNodeValue() );
	  		}
	  		catch( DOMException ex )
	  		{
	  			MXMLPlugin.log("DOMException in ManageExtensionMap.buildTestTree(): ", ex);
	  		}
	  	}
   	}
 	
 	/**
 	 * return the extensionName from the hash map for the className
 	 */
 	public String getExtensionName( String className )
 	{
 		// Returns null for a class not listed in the file, or for any class when the file failed
 		// to load.
 		return (String)m_compToExtension.get( className );
 	}
 	
 	public ArrayList getSwfList()
 	{
 		// The internal list itself is returned, so changes made by callers show up in later calls.
 		return m_swfList;
 	}
 	
 	/**
 	 * mark this className is seen this session
 	 */
 	public void markAsSeen( String className, boolean bSeen )
 	{
 		m_compSeen.put( className, new Boolean( bSeen ) );
 	}
 	
 	/**
 	 * did we see this class this session
 	 */
 	public boolean seen( String className )
 	{
 		// A class never passed to markAsSeen has no entry; the lookup gives null, which is
 		// reported as not seen.
 		Boolean bSeen = (Boolean)m_compSeen.get( className );
 		if ( bSeen == null )
 		{
 			return false;
 		}
 		
 		return bSeen.booleanValue(); 		
 	}
}

/*
 * Keeps a catalog that maps each SWC key to the last-modified timestamp it was indexed at, and
 * stores it as XML in "searchCache/catalog.xml" under the workspace state location. The
 * constructor loads any existing file into a synchronized map. needsUpdate and addCatalogEntry
 * then read and change that map as files are reported. saveCatalog writes the whole map back,
 * replacing the file. clear only empties the map, so the file keeps its old content until the next
 * save.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SWCIndexCatalog
{
    private static final String ENTRY = "entry";
    private static final String NAME = "name";
    private static final String TIMESTAMP = "timestamp";
    private static final String CATALOG = "catalog";
    /**
     * Keyed by entry name. Each value repeats that name alongside its timestamp, and a later put
     * for the same name replaces the earlier one.
     */
    private Map<String, CatalogEntry> fEntries = Collections.synchronizedMap( new HashMap<String , CatalogEntry>() );

    private class CatalogEntry
    {
        public String entryName;
        public long   timeStamp;

        public CatalogEntry( String name , long ts )
        {
            entryName = name;
            timeStamp = ts;
        }
    }

    /**
     * Loads the catalog only when the file exists; with no file the catalog starts empty. Each
     * "entry" element becomes one map entry.
     */
    public SWCIndexCatalog()
    {
        File file = getFile();
        if ( file.exists() )
        {
            try
            {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                Document document = null;
                try
                {
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    builder.setEntityResolver( new EntityResolver()
                    {
                        @Override
                        public InputSource resolveEntity( String publicId , String systemId ) throws SAXException, IOException
                        {
                            // Every external entity the document refers to is answered with this
                            // bare XML declaration, so parsing never opens the referenced
                            // resource.
                            return new InputSource( new ByteArrayInputStream( "<?xml version='1.0' encoding='UTF-8'?>".getBytes() ) );
                        }
                    } );
                    document = builder.parse( new FileInputStream( file ) );
                    NodeList list = document.getElementsByTagName( ENTRY );
                    for ( int i = 0; i < list.getLength(); i++ )
                    {
                        String name = null;
                        // Defaults to 0 when the timestamp attribute is absent, so such an entry
                        // counts as older than any positive timestamp in needsUpdate.
                        long timeStamp = 0;
                        Node node = list.item( i );
                        NamedNodeMap map = node.getAttributes();
                        Node namedItem = map.getNamedItem( NAME );
                        if ( namedItem != null )
                            name = namedItem.getNodeValue();
                        namedItem = map.getNamedItem( TIMESTAMP );
                        if ( namedItem != null )
                            timeStamp = Long.valueOf( namedItem.getNodeValue() );

                        // Elements without a name attribute are skipped.
                        if ( name != null )
                            fEntries.put( name, new CatalogEntry( name, timeStamp ) );
                    }
                }
                catch ( Exception e )
                {
                    // Any parse or read failure is logged here. Entries already added stay in the
                    // map.
                    CMFactoryInternal.getWorkspace().log( "Could not read XML document", e );
                }
            }
            catch ( Exception e )
            {
            }
        }
    }

    public void clear()
    {
        fEntries.clear();
    }

    private File getFile()
    {
        return CMFactoryInternal.getWorkspace().getFileInStateLocation( "searchCache/catalog.xml" ).toFile();
    }

    /**
     * Builds a "catalog" root with one "entry" element per map value, holding its name and decimal
     * timestamp. It deletes the old file, creates a new one and writes the document with a default
     * Transformer. A write failure is logged and a parser-creation failure is logged separately.
     */
    public void saveCatalog()
    {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        Document document = null;
        try
        {
            builder = builderFactory.newDocumentBuilder();
            document = builder.newDocument();
            Element element = document.createElement( CATALOG );
            for ( Iterator<String> it = fEntries.keySet().iterator() ; it.hasNext(); )
            {
                Object object = fEntries.get( it.next() );
                // The instanceof test also skips null values.
                if ( object instanceof CatalogEntry )
                {
                    Element entry = document.createElement( ENTRY );
                    entry.setAttribute( NAME, ( (CatalogEntry)object ).entryName );
                    entry.setAttribute( TIMESTAMP, Long.toString( ( (CatalogEntry)object ).timeStamp ) );
                    element.appendChild( entry );
                }
            }
            document.appendChild( element );
            
            File out = getFile();
            if ( out.exists() )
            {
                // The old file is removed first so the new document replaces it completely rather
                // than being merged with it.
                out.delete();
            }
            try
            {
                out.createNewFile();
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.transform( new DOMSource( document ), new StreamResult( out ) );
            }
            catch ( Exception e )
            {
                CMFactoryInternal.getWorkspace().log( "Could not save catalog.xml" , e );
            }
        }
        catch ( ParserConfigurationException e )
        {
            CMFactoryInternal.getWorkspace().log( "XML parser could not be created" , e );
        }
    }

    /**
     * Overwrites any entry already stored for this key.
     */
    public synchronized void addCatalogEntry( String entry , long timestamp )
    {
        fEntries.put( entry , new CatalogEntry( entry , timestamp ) );
    }

    /**
     * Returns false only when a stored timestamp is at least the given one. Otherwise it drops the
     * stale entry and returns true. Example: stored 1000 and given 1000 gives false; given 1500
     * removes the entry and gives true; an unknown key gives true and changes nothing.
     */
    public synchronized boolean needsUpdate( String entry , long timestamp )
    {
        Object object = fEntries.get( entry );
        if ( object instanceof CatalogEntry )
        {
            if ( ( (CatalogEntry)object ).timeStamp >= timestamp )
            {
                return false;
            }
            // After this removal the caller has to call addCatalogEntry again, or every later
            // check for this key returns true.
            fEntries.remove( entry );
        }
        return true;
    }
}

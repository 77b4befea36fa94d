/*
 * Reads the version of an application descriptor from the namespace declared on its root element.
 * `parse` builds a DOM with external entity and external DTD loading turned off, reads the root's
 * `xmlns` attribute and keeps whatever follows its last slash as the version string; for example,
 * `a/b/2.5` gives `2.5`. `parseVersion` turns a dotted string into an OSGi `Version`, and
 * `getVersion` chains the two. `isAthena` then classifies a `Version` by its major number.
 */
package com.adobe.flexbuilder.project.air.internal.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ApolloVersionUtility {
    
    /**
     * Stays null when the root has no `xmlns`, the value has no slash, or the value ends with a
     * slash.
     */
    private String fVersion = null;
    private Document doc;

    public ApolloVersionUtility( IFile applicationDotXml ) throws TemplateReadException { 
        try {
            parse(applicationDotXml.getContents());
        } catch (CoreException e) {
            throw new TemplateReadException(e);
        }        
    }

    public ApolloVersionUtility( InputStream applicationDotXmlInputStream ) throws TemplateReadException {
        parse(applicationDotXmlInputStream);
    }

    private void parse(InputStream stream) throws TemplateReadException {
        // Create the dom document from the APD xml file
        DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA sections into the adjacent text nodes of the parsed tree.
        parser.setCoalescing(true);

        try {
            // no external entities or external DTDs
            parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            doc = parser.newDocumentBuilder().parse( stream );
        } catch (SAXException e) {
            throw new TemplateReadException(e);
        } catch (IOException e) {
            throw new TemplateReadException(e);
        } catch (ParserConfigurationException e) {
            throw new TemplateReadException(e);
        }

        //  Find application node
        Element appNode = doc.getDocumentElement();
        if( appNode != null ) {
            String xmlns = appNode.getAttribute( "xmlns" );
            // The default factory is not namespace-aware, so `xmlns` is read as an ordinary
            // attribute; DOM returns an empty string when it is absent.
            if( xmlns == null || xmlns.length() == 0 ) return;
            int lastslash = xmlns.lastIndexOf('/');
            if( lastslash == -1 ) return;
            // A trailing slash would leave nothing after it, so no version is recorded.
            if( lastslash + 1 >= xmlns.length() ) return;
            fVersion = xmlns.substring(lastslash + 1);
        }
    }

    public String getVersionString() {
        return fVersion;   
    }

    public static Version parseVersion( String versionString ) {

        if( versionString == null || versionString.length() == 0 ) {
            return Version.emptyVersion;
        }

        int majorVersion = 0;
        int minorVersion = 0;
        int microVersion = 0;
        
        String [] versions = versionString.split( "\\." );
        if( versions.length > 0 ) {
            try {
                majorVersion = Integer.parseInt( versions[0] );
                if( versions.length > 1 ) {
                    minorVersion = Integer.parseInt( versions[1] );
                    if( versions.length > 2 ) {
                        microVersion = Integer.parseInt( versions[2] );
                    }
                }
            } catch( NumberFormatException e ) {
                // failed to parse version; keep the parts parsed so far
            }
        }
    
        return new Version( majorVersion, minorVersion, microVersion );
    }

    public Version getVersion() {
    	String versionString = getVersionString();
    	// A null string would also give `emptyVersion` through `parseVersion`, so this check only
    	// short-circuits.
    	if( versionString == null ) return Version.emptyVersion;
    	return parseVersion( versionString );	
    }
    
    /**
     * Returns true for null, for major 0 (which includes `emptyVersion`) and for major 2 or above,
     * and false only for major 1.
     */
    public static boolean isAthena(Version version) {
    	if( version == null ) return true;
    	int major = version.getMajor();
    	if( major < 2 && major != 0 ) return false;
    	return true;
    }
    
    /**
     * Wraps the parser, I/O or stream-access failure as its cause.
     */
    public static class TemplateReadException extends Exception {
        private static final long serialVersionUID = 4779564227404554900L;

        public TemplateReadException( Throwable t ) { super( t ); }
    }

}

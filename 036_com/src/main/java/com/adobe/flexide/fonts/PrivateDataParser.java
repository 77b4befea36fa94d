package com.adobe.flexide.fonts;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Collects the font map entries (Private/FontMap/Map nodes) of an FXG file.
 * This is a SAX parser so that we don't have to build an in-memory DOM just to
 * mine the font map info.
 */
public class PrivateDataParser extends DefaultHandler
{
    /**
     * Whether the parsed document has multiple pages.
     */
    public boolean hasMultiplePages = false;
    
    /**
     * A set of FontMapEntry objects extracted from the FXG document as it is parsed.
     */
    public Set<FontMapEntry> fontMap = new HashSet<FontMapEntry>();
    
    /**
     * LOOKING scans for Private at the top level, SKIPPING passes over any other subtree,
     * IN_PRIVATE waits for a dt:FontMap, and IN_FONT_MAP collects dt:Map entries.
     */
    private enum State { LOOKING, SKIPPING, IN_PRIVATE, IN_FONT_MAP };

    private State state = State.LOOKING;
    
    /**
     * If we encounter something we need to skip over, counts nested startElement()'s so 
     * we can figure out when we get to the endElement() matching the startElement() that
     * sent us into a skipping state.
     */
    private int skipTagNesting = 0;

    /**
     * Only elements seen while LOOKING can start a skip, so a Private element nested inside any
     * skipped subtree is never examined.
     */
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException
    {
        switch (this.state) {
            case LOOKING:
                assert this.skipTagNesting == 0;
                // Graphic and Group are descended into without entering a skip, so a Private element
                // anywhere inside the root or nested Groups is still found.
                if("Graphic".equals(localName) || "Group".equals(localName)) {
                    // starting something we can ignore
                    break;
                } else if("Private".equals(localName)) {
                    this.state = State.IN_PRIVATE;
                } else {
                    // Any other element opens a skip; the count starts at 1 so the matching
                    // endElement brings it back to 0.
                    this.state = State.SKIPPING;
                    this.skipTagNesting++;
                }
                break;
            case SKIPPING:
                assert this.skipTagNesting > 0;
                this.skipTagNesting++;
                break;
            case IN_PRIVATE:
                // FontMap must be in the dt namespace; a FontMap in any other namespace leaves the
                // state at IN_PRIVATE and its children are not collected.
                if("http://ns.adobe.com/fxg/2008/dt".equals(uri) && "FontMap".equals(localName)) {
                    this.state = State.IN_FONT_MAP;
                }
                break;
            case IN_FONT_MAP:
                if("http://ns.adobe.com/fxg/2008/dt".equals(uri) && "Map".equals(localName)) {
                    // Missing attributes arrive as null from getValue, so entries may carry null
                    // fields.
                    final FontMapEntry newEntry = new FontMapEntry( attributes.getValue("fontFamily"),
                                                                    attributes.getValue("fontWeight"),
                                                                    attributes.getValue("fontStyle"),
                                                                    attributes.getValue("postScriptName") );
                    // The set collapses entries that compare equal, so a font repeated across Map
                    // nodes is stored once.
                    this.fontMap.add(newEntry);
                }
                break;
        }
    }

    /**
     * LOOKING needs no case because every element that changes state from LOOKING has its end
     * handled in SKIPPING or IN_PRIVATE.
     */
    public void endElement(String uri, String localName, String name)
            throws SAXException
    {
        switch(this.state) {
        case SKIPPING:
            assert this.skipTagNesting > 0;
            this.skipTagNesting--;
            // Only the end tag that matches the element which began the skip brings the count to
            // 0, e.g. for <a><b/></a> the count goes 1, 2, 1, 0.
            if(this.skipTagNesting == 0) {
                this.state = State.LOOKING;
            }
            break;
        case IN_PRIVATE:
            // Ends inside Private other than Private itself are ignored, so a non-FontMap child
            // never changes the state.
            if("Private".equals(localName)) {
                this.state = State.LOOKING;
            }
            break;
        case IN_FONT_MAP:
            if("http://ns.adobe.com/fxg/2008/dt".equals(uri) && "FontMap".equals(localName)) {
                this.state = State.IN_PRIVATE;
            }
            break;
        }
    }

    /**
     * Parse the FXG document to populate this parser's font map.
     * @param path - the path of the FXG file.
     */
    public void doXMLParse(IPath path) throws SAXException, SAXNotRecognizedException, SAXNotSupportedException, FileNotFoundException, IOException
    {
        final XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
        // Namespace processing must stay on; the uri compared in startElement and endElement is
        // only filled in when it is enabled.
        xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
        // don't resolve external entities
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReader.setContentHandler(this);
        
        // The stream is opened only after reader setup succeeds, so a failing setFeature never
        // leaves a file handle open.
        final FileInputStream inputStream = new FileInputStream(path.toFile());
        final InputSource inputSource = new InputSource(inputStream);
        try {
            xmlReader.parse(inputSource);
        } finally {
            inputStream.close();
        }
    }

}

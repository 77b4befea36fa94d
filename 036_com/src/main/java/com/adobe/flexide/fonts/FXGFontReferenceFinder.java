package com.adobe.flexide.fonts;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Collects the font families an FXG file refers to (its fontFamily attributes).
 */
public class FXGFontReferenceFinder extends DefaultHandler {
    /**
     * Keeps first-seen order and holds each family once. Calls to findFonts on the same instance
     * accumulate here.
     */
    private final Set<String> fFonts = new LinkedHashSet<String>();

    public void findFonts(IFile fxgFile) throws SAXException, IOException {
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        // With namespaces on, getLocalName is filled, so a prefixed fontFamily attribute also
        // matches.
        xmlReader.setFeature("http://xml.org/sax/features/namespaces", true); //$NON-NLS-1$
        xmlReader.setContentHandler(this);
        xmlReader.setEntityResolver(this);
        FileInputStream fileStream = new FileInputStream(fxgFile.getLocation().toFile());
        try {
            xmlReader.parse(new InputSource(fileStream));
        }
        finally {
            // Closed even when parsing fails.
            fileStream.close();
        }
    }

    // external entities are never loaded
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        // Returning null would let the parser open the system id itself.
        return new InputSource(new StringReader("")); //$NON-NLS-1$
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        for (int i = 0; i < attrs.getLength(); i++) {
            if ("fontFamily".equals(attrs.getLocalName(i))) { //$NON-NLS-1$
                // A list such as "Arial, _sans" gives two families. Blank items are dropped.
                for (String family : attrs.getValue(i).split(",")) { //$NON-NLS-1$
                    String name = family.trim();
                    if (name.length() > 0)
                        fFonts.add(name);
                }
            }
        }
    }

    /**
     * @return the font families found, in document order
     */
    public Set<String> getFonts() {
        return fFonts;
    }
}

/*
 * Parses an FXG file with SAX. For the RichText element and each element inside it, it pushes a
 * font attribute accessor onto the FontVisitorContext at the start tag and pops it at the end tag,
 * so the context sees nested font scopes in document order. In resolve mode it also echoes every
 * element, namespace declaration, attribute and text run into a SimpleXMLWriter, but leaves out
 * the three font attributes so the context can write their replacements through the accessor. The
 * file is overwritten only when some tracked attribute actually changed value.
 */
package com.adobe.flexide.fonts;

import com.adobe.flexide.mxml.core.utils.SimpleXMLWriter;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A SAX handler that visits all the fonts in an FXG file
 * in document order. In resolve mode the document is rewritten
 * with the font attributes supplied through the FontVisitorContext.
 * 
 *
 */
public class FXGFontVisitor extends DefaultHandler {
    FontVisitorContext fontVisitContext;
    SimpleXMLWriter xmlWriter = null;
    
    /**
     * Set by FXGFontAttributeTracker when a written font value differs from the input; it gates
     * the final rewrite of the file.
     */
    boolean fontAttributeChanged = false;
    
    /**
     * inTextItem is true between a RichText start tag and its end tag; inContent is true inside a
     * content element, where whitespace is kept.
     */
    boolean inTextItem = false;
    boolean inContent = false;
    
    public FXGFontVisitor(FontVisitorContext fontVisitContext) {
        super();
        this.fontVisitContext = fontVisitContext;
    }
    
    public void visit(IFile fxgFile) throws SAXException, IOException, CoreException {
        
        // Only resolve mode creates a writer; otherwise xmlWriter stays null, every output step
        // below is skipped, and the visit is read-only.
        if (fontVisitContext.getMode() == FontVisitorContext.Mode.RESOLVE_MODE)
            xmlWriter = new SimpleXMLWriter(SimpleXMLWriter.EscapingPolicy.NONE);
        
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        // Namespace processing supplies URIs and local names; namespace-prefixes also reports
        // xmlns declarations as attributes with an empty local name, which defineNamespaces relies
        // on.
        xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
        xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
        xmlReader.setContentHandler(this);
        // External entities are resolved by resolveEntity below, which returns an empty source.
        xmlReader.setEntityResolver(this);
        
        FileInputStream fileStream = new FileInputStream(fxgFile.getLocation().toFile());
        InputSource inputSource = new InputSource(fileStream);
        try {
            xmlReader.parse(inputSource);
        }
        finally {
            fileStream.close();
        }
        
        // IResource.FORCE writes even when the workspace resource is out of sync with the file
        // system.
        if ((xmlWriter != null) && fontAttributeChanged)
            fxgFile.setContents(new ByteArrayInputStream(xmlWriter.getResultUTF8()), IResource.FORCE, null);
    }

    // external entities are never loaded
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        return new InputSource(new StringReader(""));
    }

    public void startElement(String namespaceURI, String lUName, String qName, Attributes attrs) 
                                                                                throws SAXException
    {
        super.startElement(namespaceURI, lUName, qName, attrs);
        
        // The flag is set before the push below, so the RichText element itself gets a tracker as
        // well as each element nested in it; a nested RichText would trip the assert.
        if(isTextItem(namespaceURI, lUName))
        {
            assert(!inTextItem);
            inTextItem = true;
        }
        
        if(xmlWriter != null) {
            try {
                defineNamespaces(attrs);
                
                xmlWriter.startElement(namespaceURI, lUName);
                
                for (int attr = 0; attr < attrs.getLength(); attr++) {
                    String namespace = attrs.getURI(attr);
                    String name = attrs.getLocalName(attr);
                    String value = attrs.getValue(attr);
                    
                    // Empty local names are namespace declarations already handled by
                    // defineNamespaces. Font attributes are dropped, so for example
                    // fontFamily="Arial" reappears in the output only if a value is written
                    // through the tracker.
                    if(!name.equals("") && !isFontAttribute(namespace, name))
                        xmlWriter.addAttribute(namespace, name, value);
                }
                
                if(isContentTag(namespaceURI, lUName)) {
                    assert(!inContent);
                    inContent = true;
                    
                    // Whitespace generation stays off until the matching content end tag, so the
                    // writer adds no layout whitespace to text content.
                    xmlWriter.setGenerateWhitespace(false);
                }
            }
            catch (IOException e) {
                throw new SAXException(e);
            }
        }
        
        if(inTextItem) {
            // The tracker holds the writer, so values set on it become attributes of the element
            // just started.
            fontVisitContext.pushFontContext(new FXGFontAttributeTracker(attrs, xmlWriter));
        }
    }
    
    private class FXGFontAttributeTracker extends FXGFontAttributeAccessor {
        public FXGFontAttributeTracker(Attributes atts, SimpleXMLWriter xmlWriter) {
            super(atts, xmlWriter);
        }
        
        /**
         * Compares the written value with the input value of the same unqualified attribute.
         * Writing null where the input had a value, or a different non-null value, marks the file
         * changed; for example, writing "bold" over an input fontWeight="bold" leaves the flag
         * unset.
         */
        @Override
        public void setAttributeValue(String attName, String attValue) {
            super.setAttributeValue(attName, attValue);
            String curValue = atts.getValue("", attName);
            
            if((attValue == null && curValue != null) ||
               ((attValue != null && !attValue.equals(curValue))))
                fontAttributeChanged = true;
        }
    }
    
    private void defineNamespaces(Attributes attrs) {
        for (int attr = 0; attr < attrs.getLength(); attr++) {
            // With namespace-prefixes on, xmlns declarations arrive with an empty local name;
            // their qualified name, such as xmlns:s, and their URI are passed to the writer.
            if(attrs.getLocalName(attr).equals("")) {
                String namespaceDeclName = attrs.getQName(attr);
                String namespaceDeclValue = attrs.getValue(attr);
                
                xmlWriter.tryDefineNamespace(namespaceDeclName, namespaceDeclValue);
            }
        }
    }

    public void endElement(String namespaceURI, String lUName, String qName) throws SAXException
    {
        super.endElement(namespaceURI, lUName, qName);
        
        // The pop runs before the RichText flag is cleared below, so the RichText end tag pops the
        // context pushed at its start tag and every push is balanced.
        if(inTextItem) {
            fontVisitContext.popFontContext();
        }

        if(xmlWriter != null) {
            try {
                if(isContentTag(namespaceURI, lUName)) {
                    assert(inContent);
                    inContent = false;
                
                    xmlWriter.endElement(true);
                    // Restores the whitespace generation that was turned off at the content start
                    // tag.
                    xmlWriter.setGenerateWhitespace(true);
                }
                else {
                    xmlWriter.endElement();
                }
            }
            catch (IOException e) {
                throw new SAXException(e);
            }
        }
        
        if(isTextItem(namespaceURI, lUName))
        {
            assert(inTextItem);
            inTextItem = false;
        }
    }
    
    private boolean isContentTag(String namespaceURI, String lUName) {
        if ("http://ns.adobe.com/fxg/2008".equals(namespaceURI) && lUName.equals("content")) {
            return true;
        }
        return false;
    }
    
    public void characters(char ch[], int start, int length) throws SAXException {
        super.characters(ch, start, length);
        
        if(xmlWriter != null) {
            try {
                String s = new String(ch, start, length);
                // Outside content, whitespace-only runs such as indentation between tags are
                // dropped because the writer generates its own whitespace; inside content every
                // character is kept.
                if(inContent || !s.matches("^\\s*$"))
                    xmlWriter.addCharacters(s);
            }
            catch (IOException e) {
                throw new SAXException(e);
            }
        }
    }

    private boolean isTextItem(String namespace, String lUName) {
        if ("http://ns.adobe.com/fxg/2008".equals(namespace) && lUName.equals("RichText")) {
            return true;
        }
        return false;
    }
    
    /**
     * Only unqualified fontFamily, fontWeight and fontStyle count; a prefixed attribute with the
     * same local name is copied through unchanged.
     */
    private boolean isFontAttribute(String attNamespace, String attLUName) {
        if(!attNamespace.equals(""))
            return false;
        if(!attLUName.equals("fontFamily") &&
           !attLUName.equals("fontWeight") &&
           !attLUName.equals("fontStyle"))
            return false;
        
        return true;
    }
    
}

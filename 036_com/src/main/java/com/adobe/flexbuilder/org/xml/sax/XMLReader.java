package com.adobe.flexbuilder.org.xml.sax;

import com.adobe.flexbuilder.org.xml.sax.ext.LexicalHandler;

import java.io.IOException;

/**
 * The reader interface of the patched SAX parser.
 */
public interface XMLReader
{
	/** Property under which a {@link LexicalHandler} is set */
	String LEXICAL_HANDLER_PROPERTY = "http://xml.org/sax/properties/lexical-handler"; //$NON-NLS-1$

	boolean getFeature(String name) throws SAXException;

	void setFeature(String name, boolean value) throws SAXException;

	Object getProperty(String name) throws SAXException;

	void setProperty(String name, Object value) throws SAXException;

	void setContentHandler(ContentHandler handler);

	ContentHandler getContentHandler();

	void parse(InputSource input) throws IOException, SAXException;

	void parse(String systemId) throws IOException, SAXException;
}

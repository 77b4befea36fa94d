/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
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

	/**
	 * Unlike the standard SAX XMLReader, this has no entity resolver, DTD handler or error handler
	 * accessors.
	 */
	boolean getFeature(String name) throws SAXException;

	void setFeature(String name, boolean value) throws SAXException;

	Object getProperty(String name) throws SAXException;

	void setProperty(String name, Object value) throws SAXException;

	void setContentHandler(ContentHandler handler);

	ContentHandler getContentHandler();

	void parse(InputSource input) throws IOException, SAXException;

	void parse(String systemId) throws IOException, SAXException;
}

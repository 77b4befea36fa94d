/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
package com.adobe.flexbuilder.org.xml.sax.helpers;

import com.adobe.flexbuilder.org.xml.sax.Attributes;
import com.adobe.flexbuilder.org.xml.sax.ContentHandler;
import com.adobe.flexbuilder.org.xml.sax.Locator;
import com.adobe.flexbuilder.org.xml.sax.SAXException;

/**
 * Content handler that ignores every event; subclasses override the ones they need.
 */
public class DefaultHandler implements ContentHandler
{
	/**
	 * Unlike SAX's DefaultHandler, this stub implements only ContentHandler: it has no
	 * resolveEntity, DTD or error callbacks.
	 */
	public void setDocumentLocator(Locator locator)
	{
	}

	public void startDocument() throws SAXException
	{
	}

	public void endDocument() throws SAXException
	{
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
	}

	public void endPrefixMapping(String prefix) throws SAXException
	{
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
	}

	public void processingInstruction(String target, String data) throws SAXException
	{
	}

	public void skippedEntity(String name) throws SAXException
	{
	}
}

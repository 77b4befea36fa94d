/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
package com.adobe.flexbuilder.org.xml.sax;

/**
 * Receives the content events of the patched SAX parser. Same contract as the standard SAX
 * interface, with the parser's own {@link Attributes}, {@link Locator} and
 * {@link SAXException}.
 */
public interface ContentHandler
{
	void setDocumentLocator(Locator locator);

	void startDocument() throws SAXException;

	void endDocument() throws SAXException;

	void startPrefixMapping(String prefix, String uri) throws SAXException;

	void endPrefixMapping(String prefix) throws SAXException;

	void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException;

	void endElement(String uri, String localName, String qName) throws SAXException;

	void characters(char[] ch, int start, int length) throws SAXException;

	void ignorableWhitespace(char[] ch, int start, int length) throws SAXException;

	void processingInstruction(String target, String data) throws SAXException;

	void skippedEntity(String name) throws SAXException;
}

/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
package com.adobe.flexbuilder.org.xml.sax.ext;

import com.adobe.flexbuilder.org.xml.sax.SAXException;

/**
 * Receives the lexical events (comments, CDATA sections, DTD, entities) of the patched SAX
 * parser. Same contract as the standard SAX extension interface.
 */
public interface LexicalHandler
{
	void startDTD(String name, String publicId, String systemId) throws SAXException;

	void endDTD() throws SAXException;

	void startEntity(String name) throws SAXException;

	void endEntity(String name) throws SAXException;

	void startCDATA() throws SAXException;

	void endCDATA() throws SAXException;

	void comment(char[] ch, int start, int length) throws SAXException;
}

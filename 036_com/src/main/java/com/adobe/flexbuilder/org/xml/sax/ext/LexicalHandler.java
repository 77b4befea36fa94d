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

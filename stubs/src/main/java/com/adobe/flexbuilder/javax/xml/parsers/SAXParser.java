/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
package com.adobe.flexbuilder.javax.xml.parsers;

import com.adobe.flexbuilder.org.apache.crimson.parser.Parser2;
import com.adobe.flexbuilder.org.xml.sax.SAXException;
import com.adobe.flexbuilder.org.xml.sax.XMLReader;

/**
 * Holds one patched SAX reader.
 */
public class SAXParser
{
	/**
	 * Unlike JAXP's SAXParser, this stub has no parse methods.
	 */
	private final Parser2 reader;

	SAXParser(boolean namespaceAware) throws SAXException
	{
		reader = new Parser2();
		reader.setFeature(Parser2.NAMESPACES_FEATURE, namespaceAware);
	}

	public XMLReader getXMLReader() throws SAXException
	{
		return reader;
	}

	public boolean isNamespaceAware()
	{
		try
		{
			return reader.getFeature(Parser2.NAMESPACES_FEATURE);
		}
		catch (SAXException e)
		{
			return false;
		}
	}
}

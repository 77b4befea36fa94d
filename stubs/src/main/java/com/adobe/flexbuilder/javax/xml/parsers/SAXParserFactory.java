/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
package com.adobe.flexbuilder.javax.xml.parsers;

import com.adobe.flexbuilder.org.xml.sax.SAXException;

/**
 * Makes the program's patched SAX parsers
 * ({@link com.adobe.flexbuilder.org.apache.crimson.parser.Parser2}).
 */
public class SAXParserFactory
{
	/**
	 * Namespace awareness starts on here, unlike JAXP factories, where it starts off.
	 */
	private boolean namespaceAware = true;
	private boolean validating = false;

	protected SAXParserFactory()
	{
	}

	public static SAXParserFactory newInstance()
	{
		return new SAXParserFactory();
	}

	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException
	{
		if (validating)
			throw new ParserConfigurationException("validation is not supported"); //$NON-NLS-1$
		return new SAXParser(namespaceAware);
	}

	public void setNamespaceAware(boolean awareness)
	{
		namespaceAware = awareness;
	}

	public boolean isNamespaceAware()
	{
		return namespaceAware;
	}

	public void setValidating(boolean validating)
	{
		this.validating = validating;
	}

	public boolean isValidating()
	{
		return validating;
	}
}

/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
package com.adobe.flexbuilder.org.xml.sax;

/**
 * Error or warning of the patched SAX parser or of its handlers.
 */
public class SAXException extends org.xml.sax.SAXException
{
	private static final long serialVersionUID = 1L;

	public SAXException()
	{
		super();
	}

	public SAXException(String message)
	{
		super(message);
	}

	public SAXException(Exception e)
	{
		super(e);
	}

	public SAXException(String message, Exception e)
	{
		super(message, e);
	}
}

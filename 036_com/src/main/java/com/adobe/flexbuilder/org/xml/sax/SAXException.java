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

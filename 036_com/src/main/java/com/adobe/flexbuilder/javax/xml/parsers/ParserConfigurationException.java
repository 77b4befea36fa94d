package com.adobe.flexbuilder.javax.xml.parsers;

/**
 * The patched SAX parser could not be configured as asked.
 */
public class ParserConfigurationException extends javax.xml.parsers.ParserConfigurationException
{
	private static final long serialVersionUID = 1L;

	public ParserConfigurationException()
	{
		super();
	}

	public ParserConfigurationException(String msg)
	{
		super(msg);
	}
}

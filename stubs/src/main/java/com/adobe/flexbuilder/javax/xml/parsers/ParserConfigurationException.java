/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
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

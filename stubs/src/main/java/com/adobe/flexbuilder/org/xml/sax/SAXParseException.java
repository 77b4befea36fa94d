/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
package com.adobe.flexbuilder.org.xml.sax;

/**
 * A parse error of the patched SAX parser. The parser reports the place of the error as a
 * character offset in the document: the line number is then -1 and the column number is the
 * offset.
 */
public class SAXParseException extends SAXException
{
	private static final long serialVersionUID = 1L;

	private final String publicId;
	private final String systemId;
	private final int lineNumber;
	private final int columnNumber;

	public SAXParseException(String message, Locator locator)
	{
		this(message, locator, null);
	}

	public SAXParseException(String message, Locator locator, Exception e)
	{
		super(message, e);
		if (locator != null)
		{
			publicId = locator.getPublicId();
			systemId = locator.getSystemId();
			lineNumber = locator.getLineNumber();
			columnNumber = locator.getColumnNumber();
		}
		else
		{
			publicId = null;
			systemId = null;
			lineNumber = -1;
			columnNumber = -1;
		}
	}

	public SAXParseException(String message, String publicId, String systemId, int lineNumber, int columnNumber)
	{
		this(message, publicId, systemId, lineNumber, columnNumber, null);
	}

	public SAXParseException(String message, String publicId, String systemId, int lineNumber, int columnNumber,
			Exception e)
	{
		super(message, e);
		this.publicId = publicId;
		this.systemId = systemId;
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}

	public String getPublicId()
	{
		return publicId;
	}

	public String getSystemId()
	{
		return systemId;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

	public int getColumnNumber()
	{
		return columnNumber;
	}
}

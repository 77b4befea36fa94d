/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
package com.adobe.flexbuilder.org.xml.sax;

import java.io.InputStream;
import java.io.Reader;

/**
 * A source of XML text for the patched SAX parser.
 */
public class InputSource extends org.xml.sax.InputSource
{
	/**
	 * Implemented by input sources that know how many characters they will deliver at most;
	 * the parser sizes its buffer from it.
	 */
	public interface InputSource2
	{
		int getLength();
	}

	public InputSource()
	{
		super();
	}

	public InputSource(String systemId)
	{
		super(systemId);
	}

	public InputSource(InputStream byteStream)
	{
		super(byteStream);
	}

	public InputSource(Reader characterStream)
	{
		super(characterStream);
	}
}

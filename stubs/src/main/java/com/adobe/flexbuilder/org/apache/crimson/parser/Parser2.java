/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
package com.adobe.flexbuilder.org.apache.crimson.parser;

import com.adobe.flexbuilder.org.xml.sax.Attributes;
import com.adobe.flexbuilder.org.xml.sax.ContentHandler;
import com.adobe.flexbuilder.org.xml.sax.InputSource;
import com.adobe.flexbuilder.org.xml.sax.Locator;
import com.adobe.flexbuilder.org.xml.sax.SAXException;
import com.adobe.flexbuilder.org.xml.sax.SAXParseException;
import com.adobe.flexbuilder.org.xml.sax.XMLReader;
import com.adobe.flexbuilder.org.xml.sax.ext.LexicalHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The program's patched SAX parser: a reader over the JDK's SAX parser whose locator also
 * tells the character offsets of the '&lt;' and '&gt;' of the tag being reported
 * ({@link DocLocator#getLtPos()}, {@link DocLocator#getGtPos()}), and which reports parse
 * errors at a character offset (line number -1, column number = offset).
 * <p>
 * Offsets count the characters delivered by the input source, from 0. During
 * startElement they are those of the start tag, during endElement those of the end tag
 * (the same as the start tag's for an empty element such as &lt;a/&gt;); in between they stay
 * those of the last tag reported.
 */
public class Parser2 implements XMLReader
{
	public static final String NAMESPACES_FEATURE = "http://xml.org/sax/features/namespaces"; //$NON-NLS-1$
	public static final String NAMESPACE_PREFIXES_FEATURE = "http://xml.org/sax/features/namespace-prefixes"; //$NON-NLS-1$

	private static final String JDK_LEXICAL_HANDLER_PROPERTY = "http://xml.org/sax/properties/lexical-handler"; //$NON-NLS-1$

	/**
	 * The locator handed to the content handler.
	 */
	public static class DocLocator implements Locator
	{
		private org.xml.sax.Locator delegate;
		private String publicId;
		private String systemId;
		int ltPos = -1;
		int gtPos = -1;

		/**
		 * @return the offset of the '&lt;' of the tag being reported
		 */
		public int getLtPos()
		{
			return ltPos;
		}

		/**
		 * @return the offset of the '&gt;' of the tag being reported
		 */
		public int getGtPos()
		{
			return gtPos;
		}

		public String getPublicId()
		{
			return delegate != null ? delegate.getPublicId() : publicId;
		}

		public String getSystemId()
		{
			return delegate != null ? delegate.getSystemId() : systemId;
		}

		public int getLineNumber()
		{
			return delegate != null ? delegate.getLineNumber() : -1;
		}

		public int getColumnNumber()
		{
			return delegate != null ? delegate.getColumnNumber() : -1;
		}
	}

	private final Map<String, Boolean> features = new LinkedHashMap<String, Boolean>();
	private ContentHandler contentHandler;
	private LexicalHandler lexicalHandler;

	// state of one parse
	private String text;
	private int scanPos;
	private boolean pendingEmptyElement;
	private DocLocator locator;

	public Parser2()
	{
		features.put(NAMESPACES_FEATURE, Boolean.TRUE);
		features.put(NAMESPACE_PREFIXES_FEATURE, Boolean.FALSE);
	}

	public boolean getFeature(String name) throws SAXException
	{
		Boolean value = features.get(name);
		if (value == null)
			throw new SAXException("Feature not recognized: " + name); //$NON-NLS-1$
		return value.booleanValue();
	}

	public void setFeature(String name, boolean value) throws SAXException
	{
		// Any feature name is accepted here, unlike a standard SAX reader, which rejects a feature
		// it does not recognize. An unknown name only reaches the JDK reader when parse passes the
		// features on.
		features.put(name, Boolean.valueOf(value));
	}

	public Object getProperty(String name) throws SAXException
	{
		if (LEXICAL_HANDLER_PROPERTY.equals(name))
			return lexicalHandler;
		throw new SAXException("Property not recognized: " + name); //$NON-NLS-1$
	}

	public void setProperty(String name, Object value) throws SAXException
	{
		if (LEXICAL_HANDLER_PROPERTY.equals(name))
		{
			if (value != null && !(value instanceof LexicalHandler))
				throw new SAXException("Not a lexical handler: " + value); //$NON-NLS-1$
			lexicalHandler = (LexicalHandler)value;
			return;
		}
		throw new SAXException("Property not recognized: " + name); //$NON-NLS-1$
	}

	public void setContentHandler(ContentHandler handler)
	{
		contentHandler = handler;
	}

	public ContentHandler getContentHandler()
	{
		return contentHandler;
	}

	public void parse(String systemId) throws IOException, SAXException
	{
		parse(new InputSource(systemId));
	}

	public void parse(InputSource input) throws IOException, SAXException
	{
		text = readAll(input);
		scanPos = 0;
		pendingEmptyElement = false;
		locator = new DocLocator();
		locator.publicId = input.getPublicId();
		locator.systemId = input.getSystemId();

		org.xml.sax.XMLReader reader;
		try
		{
			javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
			factory.setNamespaceAware(getFeature(NAMESPACES_FEATURE));
			reader = factory.newSAXParser().getXMLReader();
			for (Map.Entry<String, Boolean> feature : features.entrySet())
				reader.setFeature(feature.getKey(), feature.getValue().booleanValue());
		}
		catch (javax.xml.parsers.ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
		catch (org.xml.sax.SAXException e)
		{
			throw new SAXException(e.getMessage(), e);
		}

		Adapter adapter = new Adapter();
		reader.setContentHandler(adapter);
		reader.setErrorHandler(adapter);
		try
		{
			if (lexicalHandler != null)
				reader.setProperty(JDK_LEXICAL_HANDLER_PROPERTY, adapter);
		}
		catch (org.xml.sax.SAXException e)
		{
			throw new SAXException(e.getMessage(), e);
		}

		org.xml.sax.InputSource source = new org.xml.sax.InputSource(new StringReader(text));
		source.setPublicId(input.getPublicId());
		source.setSystemId(input.getSystemId());
		try
		{
			reader.parse(source);
		}
		catch (SAXException e)
		{
			throw e;
		}
		catch (org.xml.sax.SAXParseException e)
		{
			throw new SAXParseException(e.getMessage(), e.getPublicId(), e.getSystemId(), -1,
					toOffset(e.getLineNumber(), e.getColumnNumber()), e);
		}
		catch (org.xml.sax.SAXException e)
		{
			if (e.getException() instanceof SAXException)
				throw (SAXException)e.getException();
			throw new SAXException(e.getMessage(), e);
		}
		finally
		{
			text = null;
		}
	}

	/**
	 * Reads the whole text of the input source.
	 */
	private static String readAll(InputSource input) throws IOException
	{
		Reader reader = input.getCharacterStream();
		boolean close = false;
		if (reader == null)
		{
			InputStream stream = input.getByteStream();
			if (stream == null && input.getSystemId() != null)
			{
				stream = new URL(input.getSystemId()).openStream();
				close = true;
			}
			if (stream == null)
				throw new IOException("The input source has no text"); //$NON-NLS-1$
			// Bytes are read as UTF-8 unless the source names an encoding. A standard SAX parser
			// instead detects the encoding from the byte order mark or the XML declaration.
			String encoding = input.getEncoding() != null ? input.getEncoding() : "UTF-8"; //$NON-NLS-1$
			reader = new InputStreamReader(stream, encoding);
		}
		int capacity = input instanceof InputSource.InputSource2 ? ((InputSource.InputSource2)input).getLength() : 0;
		StringBuilder buffer = new StringBuilder(Math.max(capacity, 256));
		char[] chunk = new char[8192];
		try
		{
			int n;
			while ((n = reader.read(chunk)) > 0)
				buffer.append(chunk, 0, n);
		}
		finally
		{
			if (close)
				reader.close();
		}
		return buffer.toString();
	}

	/**
	 * Turns a line and column of the JDK parser (both from 1) into a character offset.
	 * A line break is "\r\n", "\r" or "\n".
	 */
	int toOffset(int line, int column)
	{
		if (text == null || line <= 0)
			return column < 0 ? -1 : Math.max(0, column - 1);
		int offset = 0;
		int currentLine = 1;
		int length = text.length();
		while (currentLine < line && offset < length)
		{
			char c = text.charAt(offset++);
			if (c == '\n' || (c == '\r' && (offset >= length || text.charAt(offset) != '\n')))
				currentLine++;
		}
		return Math.min(length, offset + Math.max(0, column - 1));
	}

	/**
	 * Moves to the next start or end tag after scanPos, skipping comments, CDATA sections,
	 * processing instructions and declarations, and records its '&lt;' and '&gt;'.
	 */
	private void nextTag()
	{
		int length = text.length();
		int i = scanPos;
		while (i < length)
		{
			int lt = text.indexOf('<', i);
			if (lt < 0)
				break;
			if (text.startsWith("<!--", lt)) //$NON-NLS-1$
			{
				i = skipPast(text.indexOf("-->", lt + 4), 3); //$NON-NLS-1$
				continue;
			}
			if (text.startsWith("<![CDATA[", lt)) //$NON-NLS-1$
			{
				i = skipPast(text.indexOf("]]>", lt + 9), 3); //$NON-NLS-1$
				continue;
			}
			if (text.startsWith("<?", lt)) //$NON-NLS-1$
			{
				i = skipPast(text.indexOf("?>", lt + 2), 2); //$NON-NLS-1$
				continue;
			}
			if (text.startsWith("<!", lt)) //$NON-NLS-1$
			{
				i = skipDeclaration(lt + 2);
				continue;
			}
			int gt = findTagEnd(lt + 1);
			locator.ltPos = lt;
			locator.gtPos = gt;
			scanPos = gt + 1;
			return;
		}
		scanPos = length;
	}

	private int skipPast(int found, int markLength)
	{
		return found < 0 ? text.length() : found + markLength;
	}

	/**
	 * Skips a declaration such as a DOCTYPE, with its internal subset in brackets.
	 */
	private int skipDeclaration(int from)
	{
		int depth = 0;
		char quote = 0;
		for (int i = from; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
			}
			else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '[')
				depth++;
			else if (c == ']')
				depth--;
			else if (c == '<' && depth > 0 && text.startsWith("<!--", i)) //$NON-NLS-1$
				i = skipPast(text.indexOf("-->", i + 4), 3) - 1; //$NON-NLS-1$
			else if (c == '>' && depth <= 0)
				return i + 1;
		}
		return text.length();
	}

	/**
	 * Finds the '&gt;' that closes a tag, ignoring those in quoted attribute values.
	 */
	private int findTagEnd(int from)
	{
		char quote = 0;
		for (int i = from; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
			}
			else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				return i;
		}
		return text.length() - 1;
	}

	/**
	 * Attributes as handed to the program's handlers.
	 */
	private static class AttributesAdapter extends AttributesImpl implements Attributes
	{
		AttributesAdapter(org.xml.sax.Attributes attributes)
		{
			super(attributes);
		}
	}

	/**
	 * Receives the JDK parser's events and hands them on to the program's handlers, keeping
	 * the tag offsets up to date.
	 */
	private class Adapter extends DefaultHandler implements org.xml.sax.ext.LexicalHandler
	{
		@Override
		public void setDocumentLocator(org.xml.sax.Locator jdkLocator)
		{
			locator.delegate = jdkLocator;
			if (contentHandler != null)
				contentHandler.setDocumentLocator(locator);
		}

		@Override
		public void startDocument() throws org.xml.sax.SAXException
		{
			if (contentHandler != null)
				contentHandler.startDocument();
		}

		@Override
		public void endDocument() throws org.xml.sax.SAXException
		{
			if (contentHandler != null)
				contentHandler.endDocument();
		}

		@Override
		public void startPrefixMapping(String prefix, String uri) throws org.xml.sax.SAXException
		{
			if (contentHandler != null)
				contentHandler.startPrefixMapping(prefix, uri);
		}

		@Override
		public void endPrefixMapping(String prefix) throws org.xml.sax.SAXException
		{
			if (contentHandler != null)
				contentHandler.endPrefixMapping(prefix);
		}

		@Override
		public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes)
				throws org.xml.sax.SAXException
		{
			nextTag();
			int gt = locator.gtPos;
			pendingEmptyElement = gt > 0 && gt < text.length() && text.charAt(gt - 1) == '/';
			if (contentHandler != null)
				contentHandler.startElement(uri, localName, qName, new AttributesAdapter(attributes));
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException
		{
			// an empty element's end is its start tag
			if (pendingEmptyElement)
				pendingEmptyElement = false;
			else
				nextTag();
			if (contentHandler != null)
				contentHandler.endElement(uri, localName, qName);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException
		{
			if (contentHandler != null)
				contentHandler.characters(ch, start, length);
		}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) throws org.xml.sax.SAXException
		{
			if (contentHandler != null)
				contentHandler.ignorableWhitespace(ch, start, length);
		}

		@Override
		public void processingInstruction(String target, String data) throws org.xml.sax.SAXException
		{
			if (contentHandler != null)
				contentHandler.processingInstruction(target, data);
		}

		@Override
		public void skippedEntity(String name) throws org.xml.sax.SAXException
		{
			if (contentHandler != null)
				contentHandler.skippedEntity(name);
		}

		public void startDTD(String name, String publicId, String systemId) throws org.xml.sax.SAXException
		{
			if (lexicalHandler != null)
				lexicalHandler.startDTD(name, publicId, systemId);
		}

		public void endDTD() throws org.xml.sax.SAXException
		{
			if (lexicalHandler != null)
				lexicalHandler.endDTD();
		}

		public void startEntity(String name) throws org.xml.sax.SAXException
		{
			if (lexicalHandler != null)
				lexicalHandler.startEntity(name);
		}

		public void endEntity(String name) throws org.xml.sax.SAXException
		{
			if (lexicalHandler != null)
				lexicalHandler.endEntity(name);
		}

		public void startCDATA() throws org.xml.sax.SAXException
		{
			if (lexicalHandler != null)
				lexicalHandler.startCDATA();
		}

		public void endCDATA() throws org.xml.sax.SAXException
		{
			if (lexicalHandler != null)
				lexicalHandler.endCDATA();
		}

		public void comment(char[] ch, int start, int length) throws org.xml.sax.SAXException
		{
			if (lexicalHandler != null)
				lexicalHandler.comment(ch, start, length);
		}
	}
}

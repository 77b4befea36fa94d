package com.adobe.flexbuilder.org.apache.crimson.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.javax.xml.parsers.SAXParserFactory;
import com.adobe.flexbuilder.org.xml.sax.Attributes;
import com.adobe.flexbuilder.org.xml.sax.InputSource;
import com.adobe.flexbuilder.org.xml.sax.Locator;
import com.adobe.flexbuilder.org.xml.sax.SAXParseException;
import com.adobe.flexbuilder.org.xml.sax.XMLReader;
import com.adobe.flexbuilder.org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The MXML model is built from the parser's tag offsets (MXMLModel.makeXMLReader, MXMLBuilder
 * reads Parser2.DocLocator.getLtPos()/getGtPos() for each start and end tag).
 */
class Parser2Test
{
	/** Records each tag as "S|E name uri text-between-lt-and-gt". */
	private static List<String> tags(final String source) throws Exception
	{
		final List<String> result = new ArrayList<String>();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setFeature("http://xml.org/sax/features/namespaces", true);
		reader.setContentHandler(new DefaultHandler()
		{
			private Parser2.DocLocator locator;

			public void setDocumentLocator(Locator l)
			{
				locator = (Parser2.DocLocator) l;
			}

			public void startElement(String uri, String localName, String qName, Attributes attributes)
			{
				result.add("S " + localName + " " + uri + " " + source.substring(locator.getLtPos(), locator.getGtPos() + 1));
			}

			public void endElement(String uri, String localName, String qName)
			{
				result.add("E " + localName + " " + uri + " " + source.substring(locator.getLtPos(), locator.getGtPos() + 1));
			}
		});
		reader.parse(new InputSource(new StringReader(source)));
		return result;
	}

	@Test
	void startAndEndTagsAreReportedWithTheOffsetsOfTheirAngleBrackets() throws Exception
	{
		String mxml = "<s:Application xmlns:s=\"library://ns.adobe.com/flex/spark\" label=\"a>b\">\n"
				+ "\t<s:Button id=\"b1\"></s:Button>\n"
				+ "</s:Application>";
		List<String> tags = tags(mxml);
		assertEquals("S Application library://ns.adobe.com/flex/spark <s:Application xmlns:s=\"library://ns.adobe.com/flex/spark\" label=\"a>b\">", tags.get(0));
		assertEquals("S Button library://ns.adobe.com/flex/spark <s:Button id=\"b1\">", tags.get(1));
		assertEquals("E Button library://ns.adobe.com/flex/spark </s:Button>", tags.get(2));
		assertEquals("E Application library://ns.adobe.com/flex/spark </s:Application>", tags.get(3));
		assertEquals(4, tags.size());
	}

	@Test
	void anEmptyElementEndsAtItsOwnTagAndCommentsCdataAndDeclarationsAreNoTags() throws Exception
	{
		String mxml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
				+ "<!-- <not a tag> -->\n"
				+ "<a xmlns=\"u\"><b/><![CDATA[<c>]]><?pi <d>?><e>t</e></a>";
		List<String> tags = tags(mxml);
		assertEquals("S a u <a xmlns=\"u\">", tags.get(0));
		assertEquals("S b u <b/>", tags.get(1));
		assertEquals("E b u <b/>", tags.get(2));
		assertEquals("S e u <e>", tags.get(3));
		assertEquals("E e u </e>", tags.get(4));
		assertEquals("E a u </a>", tags.get(5));
		assertEquals(6, tags.size());
	}

	@Test
	void aParseErrorTellsTheCharacterOffsetInsteadOfALine() throws Exception
	{
		final String broken = "<a>\n<b></a>";
		SAXParseException error = assertThrows(SAXParseException.class, () -> tags(broken));
		assertEquals(-1, error.getLineNumber());
		int offset = error.getColumnNumber();
		assertTrue(offset >= broken.indexOf("</a>") && offset <= broken.length(), "offset " + offset);
	}
}

package com.adobe.flexbuilder.dcrad.introspection.internal.coldfusion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a WDDX packet into Java values: struct -> Map (keys in order), array -> List, recordset ->
 * List of Maps (one per row), string/char -> String, number -> Double, boolean -> Boolean,
 * dateTime -> Date, binary -> byte[], null -> null.
 */
public class WddxDeserializer
{
	public Object deserialize(InputSource source)
			throws WddxDeserializationException, ElementFactory.WddxElementCreationException, IOException
	{
		// The whole response is read first, so that after a parse failure the text can still be
		// searched for a packet tag.
		String text = readAll(source);
		Document doc;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// A document with a DOCTYPE fails to parse and is reported like any other unreadable
			// response.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			f.setExpandEntityReferences(false);
			doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		}
		catch (Exception e)
		{
			// Text containing a packet tag counts as a malformed packet. Anything else, such as an
			// HTML page, is not WDDX and gets a null detail.
			if (text.contains("<wddxPacket")) //$NON-NLS-1$
				throw new WddxDeserializationException("Malformed WDDX packet", e.getMessage()); //$NON-NLS-1$
			throw new WddxDeserializationException("The response is not a WDDX packet", null); //$NON-NLS-1$
		}
		Element root = doc.getDocumentElement();
		if (!"wddxPacket".equals(root.getTagName())) //$NON-NLS-1$
			throw new WddxDeserializationException("The response is not a WDDX packet", null); //$NON-NLS-1$
		Element data = null;
		// Every child of the packet must be a WDDX element. If there are several data elements,
		// the last one wins.
		for (Element e : children(root))
		{
			ElementFactory.check(e.getTagName());
			if ("data".equals(e.getTagName())) //$NON-NLS-1$
				data = e;
		}
		if (data == null)
			throw new WddxDeserializationException("The WDDX packet has no data", "no <data> element"); //$NON-NLS-1$ //$NON-NLS-2$
		List<Element> values = children(data);
		// Only element children count, so whitespace around the one value is allowed.
		if (values.size() != 1)
			throw new WddxDeserializationException("The WDDX packet data must hold one value", //$NON-NLS-1$
					values.size() + " values in <data>"); //$NON-NLS-1$
		return value(values.get(0));
	}

	private Object value(Element e) throws WddxDeserializationException, ElementFactory.WddxElementCreationException
	{
		String tag = e.getTagName();
		// Checked again because this method is also reached for nested elements.
		ElementFactory.check(tag);
		if ("null".equals(tag)) //$NON-NLS-1$
			return null;
		if ("string".equals(tag) || "char".equals(tag)) //$NON-NLS-1$ //$NON-NLS-2$
			return stringValue(e);
		if ("boolean".equals(tag)) //$NON-NLS-1$
			return Boolean.valueOf("true".equalsIgnoreCase(e.getAttribute("value"))); //$NON-NLS-1$ //$NON-NLS-2$
		if ("number".equals(tag)) //$NON-NLS-1$
		{
			try
			{
				// Whitespace is trimmed, and integers also become Double, so "42" gives 42.0.
				return Double.valueOf(e.getTextContent().trim());
			}
			catch (NumberFormatException ex)
			{
				throw new WddxDeserializationException("Bad WDDX number", e.getTextContent()); //$NON-NLS-1$
			}
		}
		if ("dateTime".equals(tag)) //$NON-NLS-1$
			return date(e.getTextContent().trim());
		if ("binary".equals(tag)) //$NON-NLS-1$
			return Base64.getMimeDecoder().decode(e.getTextContent().trim());
		if ("array".equals(tag)) //$NON-NLS-1$
		{
			List<Object> list = new ArrayList<Object>();
			for (Element c : children(e))
				list.add(value(c));
			return list;
		}
		if ("struct".equals(tag)) //$NON-NLS-1$
		{
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Element var : children(e))
			{
				if (!"var".equals(var.getTagName())) //$NON-NLS-1$
					throw new WddxDeserializationException("Bad WDDX struct", "<" + var.getTagName() + "> in <struct>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				List<Element> v = children(var);
				// A var with no child maps to null, and children after the first are ignored. A
				// repeated name replaces the value but keeps its first position.
				map.put(var.getAttribute("name"), v.isEmpty() ? null : value(v.get(0))); //$NON-NLS-1$
			}
			return map;
		}
		if ("recordset".equals(tag)) //$NON-NLS-1$
		{
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			int count = 0;
			try
			{
				// A missing rowCount reads as "" and is rejected like any other non-number.
				count = Integer.parseInt(e.getAttribute("rowCount").trim()); //$NON-NLS-1$
			}
			catch (NumberFormatException ex)
			{
				throw new WddxDeserializationException("Bad WDDX recordset", "rowCount " + e.getAttribute("rowCount")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			// Rows are made up front, so a negative count gives no rows.
			for (int i = 0; i < count; i++)
				rows.add(new LinkedHashMap<String, Object>());
			for (Element field : children(e))
			{
				List<Element> cells = children(field);
				// Cell i of each field goes to row i. With rowCount 2 and three cells, the third
				// cell is dropped; with fewer cells, later rows lack that key.
				for (int i = 0; i < count && i < cells.size(); i++)
					rows.get(i).put(field.getAttribute("name"), value(cells.get(i))); //$NON-NLS-1$
			}
			return rows;
		}
		throw new WddxDeserializationException("Unexpected WDDX element", "<" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** String content, with <char code="0A"/> elements turned into their characters. */
	private static String stringValue(Element e)
	{
		StringBuilder b = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && "char".equals(((Element) n).getTagName())) //$NON-NLS-1$
				b.append((char) Integer.parseInt(((Element) n).getAttribute("code"), 16)); //$NON-NLS-1$
			else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				b.append(n.getNodeValue());
		}
		return b.toString();
	}

	private static Date date(String s) throws WddxDeserializationException
	{
		// The most detailed format is tried first. SimpleDateFormat.parse does not need to consume
		// the whole string, so "yyyy-M-d" first would drop the time. Strings without a zone use
		// the default time zone.
		String[] formats = { "yyyy-M-d'T'H:m:sXXX", "yyyy-M-d'T'H:m:s", "yyyy-M-d" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (String f : formats)
		{
			try
			{
				return new SimpleDateFormat(f).parse(s);
			}
			catch (ParseException e)
			{
				// next format
			}
		}
		throw new WddxDeserializationException("Bad WDDX dateTime", s); //$NON-NLS-1$
	}

	private static List<Element> children(Element e)
	{
		// Text, comments and other non-element nodes are skipped.
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	private static String readAll(InputSource source) throws IOException
	{
		// A character stream is used first, then a byte stream, then the system id opened as a
		// URL.
		Reader r = source.getCharacterStream();
		if (r != null)
		{
			StringBuilder b = new StringBuilder();
			char[] buf = new char[4096];
			for (int n; (n = r.read(buf)) > 0;)
				b.append(buf, 0, n);
			return b.toString();
		}
		InputStream in = source.getByteStream();
		if (in == null)
			in = new java.net.URL(source.getSystemId()).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		// Bytes are decoded with the declared encoding, or UTF-8 when none is declared.
		return new String(out.toByteArray(), source.getEncoding() != null ? java.nio.charset.Charset.forName(source.getEncoding())
				: StandardCharsets.UTF_8);
	}
}

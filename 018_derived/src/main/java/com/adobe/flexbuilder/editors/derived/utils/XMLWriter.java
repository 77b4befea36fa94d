package com.adobe.flexbuilder.editors.derived.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes an indented UTF-8 XML document: an XML declaration, then tags with escaped
 * attribute values and text.
 */
public class XMLWriter extends PrintWriter
{
	private int tab;

	private static final String XML_VERSION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; //$NON-NLS-1$

	public XMLWriter(OutputStream output) throws IOException
	{
		super(new OutputStreamWriter(output, "UTF8")); //$NON-NLS-1$
		tab = 0;
		println(XML_VERSION);
	}

	/**
	 * Writes the end tag of an element opened with {@link #startTag(String, Map)}.
	 */
	public void endTag(String name)
	{
		tab--;
		printTag('/' + name, null);
	}

	/**
	 * Writes &lt;name&gt;value&lt;/name&gt; on one line, the value escaped.
	 */
	public void printSimpleTag(String name, Object value)
	{
		if (value != null)
		{
			printTabulation();
			print('<');
			print(name);
			print('>');
			print(getEscaped(String.valueOf(value)));
			print("</"); //$NON-NLS-1$
			print(name);
			print('>');
			println();
		}
	}

	public void printTabulation()
	{
		for (int i = 0; i < tab; i++)
			super.print('\t');
	}

	/**
	 * Writes a tag on its own line.
	 * 
	 * @param parameters attribute name -> value, or null
	 * @param close true to write an empty element (&lt;name .../&gt;)
	 */
	public void printTag(String name, Map parameters, boolean close)
	{
		printTag(name, parameters, true, true, close);
	}

	public void printTag(String name, Map parameters)
	{
		printTag(name, parameters, true, true, false);
	}

	public void printTag(String name, Map parameters, boolean shouldTab, boolean newLine, boolean close)
	{
		StringBuffer sb = new StringBuffer();
		sb.append('<');
		sb.append(name);
		if (parameters != null)
		{
			for (Iterator it = parameters.keySet().iterator(); it.hasNext();)
			{
				sb.append(' ');
				String key = String.valueOf(it.next());
				sb.append(key);
				sb.append("=\""); //$NON-NLS-1$
				sb.append(getEscaped(String.valueOf(parameters.get(key))));
				sb.append('"');
			}
		}
		if (close)
			sb.append('/');
		sb.append('>');
		if (shouldTab)
			printTabulation();
		if (newLine)
			println(sb.toString());
		else
			print(sb.toString());
	}

	/**
	 * Writes the start tag of an element; its content is indented one more level.
	 */
	public void startTag(String name, Map parameters)
	{
		startTag(name, parameters, true);
	}

	public void startTag(String name, Map parameters, boolean newLine)
	{
		printTag(name, parameters, true, newLine, false);
		tab++;
	}

	private static void appendEscapedChar(StringBuffer buffer, char c)
	{
		String replacement = getReplacement(c);
		if (replacement != null)
		{
			buffer.append('&');
			buffer.append(replacement);
			buffer.append(';');
		}
		else
		{
			buffer.append(c);
		}
	}

	/**
	 * @return the text with &amp;, &lt;, &gt;, quotes and line ends escaped
	 */
	public static String getEscaped(String s)
	{
		StringBuffer result = new StringBuffer(s.length() + 10);
		for (int i = 0; i < s.length(); ++i)
			appendEscapedChar(result, s.charAt(i));
		return result.toString();
	}

	private static String getReplacement(char c)
	{
		switch (c)
		{
			case '<':
				return "lt"; //$NON-NLS-1$
			case '>':
				return "gt"; //$NON-NLS-1$
			case '"':
				return "quot"; //$NON-NLS-1$
			case '\'':
				return "apos"; //$NON-NLS-1$
			case '&':
				return "amp"; //$NON-NLS-1$
			case '\r':
				return "#x0D"; //$NON-NLS-1$
			case '\n':
				return "#x0A"; //$NON-NLS-1$
			case '\u0009':
				return "#x09"; //$NON-NLS-1$
		}
		return null;
	}
}

package com.adobe.flexbuilder.editors.derived.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Escaping of XML attribute values and character data, and URL escaping of paths.
 */
public class XMLUtils
{
	private XMLUtils()
	{
	}

	/**
	 * Escapes a value for use inside a double-quoted attribute: &amp;, &lt;, &gt; and the
	 * double quote always.
	 * 
	 * @param value the value
	 * @param escapeApostrophe also escape ' as &amp;apos;
	 * @param encodedOutput the text is written in an encoding that holds every character; when
	 *            false, characters above 0x7F are written as character references
	 * @param escapeWhitespace write tab, line feed and carriage return as character
	 *            references, so that attribute-value normalization keeps them
	 * @return the escaped value; null for null
	 */
	public static String escapeAttributeValue(String value, boolean escapeApostrophe, boolean encodedOutput,
			boolean escapeWhitespace)
	{
		if (value == null)
			return null;
		StringBuilder result = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&':
					result.append("&amp;"); //$NON-NLS-1$
					break;
				case '<':
					result.append("&lt;"); //$NON-NLS-1$
					break;
				case '>':
					result.append("&gt;"); //$NON-NLS-1$
					break;
				case '"':
					result.append("&quot;"); //$NON-NLS-1$
					break;
				case '\'':
					result.append(escapeApostrophe ? "&apos;" : "'"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case '\t':
				case '\n':
				case '\r':
					if (escapeWhitespace)
						appendCharRef(result, c);
					else
						result.append(c);
					break;
				default:
					appendChar(result, c, encodedOutput);
			}
		}
		return result.toString();
	}

	/**
	 * Escapes character data (text between tags): &amp;, &lt; and &gt;.
	 * 
	 * @param encodedOutput when false, characters above 0x7F are written as character references
	 */
	public static String escapeCharacterData(String text, boolean encodedOutput)
	{
		if (text == null)
			return null;
		StringBuilder result = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&':
					result.append("&amp;"); //$NON-NLS-1$
					break;
				case '<':
					result.append("&lt;"); //$NON-NLS-1$
					break;
				case '>':
					result.append("&gt;"); //$NON-NLS-1$
					break;
				default:
					appendChar(result, c, encodedOutput);
			}
		}
		return result.toString();
	}

	private static void appendChar(StringBuilder result, char c, boolean encodedOutput)
	{
		int last = result.length() - 1;
		if (!encodedOutput && Character.isLowSurrogate(c) && last >= 0 && Character.isHighSurrogate(result.charAt(last)))
		{
			int codePoint = Character.toCodePoint(result.charAt(last), c);
			result.setLength(last);
			result.append("&#x").append(Integer.toHexString(codePoint).toUpperCase()).append(';'); //$NON-NLS-1$
		}
		else if (!encodedOutput && c > 0x7F && !Character.isHighSurrogate(c))
			appendCharRef(result, c);
		else
			result.append(c);
	}

	private static void appendCharRef(StringBuilder result, char c)
	{
		result.append("&#x").append(Integer.toHexString(c).toUpperCase()).append(';'); //$NON-NLS-1$
	}

	private static boolean isPathChar(char c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| "/\\:.-_~!$&'()*+,;=@".indexOf(c) >= 0; //$NON-NLS-1$
	}

	/**
	 * URL-escapes a path: characters that may not stand in a URL path (spaces, '%', '#', '?',
	 * non-ASCII...) become %XX escapes of their UTF-8 bytes; separators stay.
	 */
	public static String urlEncodePath(String path)
	{
		if (path == null)
			return null;
		StringBuilder result = new StringBuilder(path.length() + 16);
		for (int i = 0; i < path.length(); i++)
		{
			char c = path.charAt(i);
			if (isPathChar(c))
			{
				result.append(c);
			}
			else
			{
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < path.length())
					end++;
				byte[] bytes = path.substring(i, end).getBytes(StandardCharsets.UTF_8);
				for (byte b : bytes)
				{
					result.append('%');
					String hex = Integer.toHexString(b & 0xFF).toUpperCase();
					if (hex.length() < 2)
						result.append('0');
					result.append(hex);
				}
				i = end - 1;
			}
		}
		return result.toString();
	}

	/**
	 * Turns the %XX escapes of a path back into characters (read as UTF-8). A '%' not followed
	 * by two hex digits stays as it is.
	 */
	public static String urlDecodePath(String path)
	{
		if (path == null || path.indexOf('%') < 0)
			return path;
		StringBuilder result = new StringBuilder(path.length());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		while (i < path.length())
		{
			char c = path.charAt(i);
			if (c == '%' && i + 2 < path.length() && isHex(path, i + 1) && isHex(path, i + 2))
			{
				bytes.reset();
				while (i + 2 < path.length() && path.charAt(i) == '%' && isHex(path, i + 1) && isHex(path, i + 2))
				{
					bytes.write(Integer.parseInt(path.substring(i + 1, i + 3), 16));
					i += 3;
				}
				result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
			}
			else
			{
				result.append(c);
				i++;
			}
		}
		return result.toString();
	}

	private static boolean isHex(String s, int index)
	{
		return index < s.length() && Character.digit(s.charAt(index), 16) >= 0;
	}
}

package com.adobe.flexbuilder.project;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Escapes the characters that may not stand unescaped in a URI (spaces, '%', non-ASCII, ...),
 * leaving the URI's own delimiters (':', '/', '?', '#' ...) as they are.
 */
public class URIEscaper
{
	private static final String ALLOWED = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789" //$NON-NLS-1$
			+ "-_.!~*'()" //$NON-NLS-1$
			+ ";/?:@&=+$,#[]"; //$NON-NLS-1$

	private static final char[] HEX = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

	public static String escape(String uri)
	{
		if (uri == null)
			return null;
		StringBuilder buf = new StringBuilder(uri.length());
		// Non-ASCII characters are escaped byte by byte as UTF-8, e.g. 'é' becomes %C3%A9 and a
		// space %20.
		byte[] bytes = uri.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++)
		{
			int b = bytes[i] & 0xff;
			// '%' is not in the allowed set, so an already escaped %20 becomes %2520.
			if (b < 0x80 && ALLOWED.indexOf(b) >= 0)
			{
				buf.append((char) b);
			}
			else
			{
				buf.append('%').append(HEX[b >> 4]).append(HEX[b & 0xf]);
			}
		}
		return buf.toString();
	}

	public static IPath escape(IPath path)
	{
		if (path == null)
			return null;
		return new Path(escape(path.toString()));
	}
}

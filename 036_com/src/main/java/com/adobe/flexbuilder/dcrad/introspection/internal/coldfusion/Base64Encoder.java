package com.adobe.flexbuilder.dcrad.introspection.internal.coldfusion;

import java.util.Base64;

/**
 * Base64 text of bytes, as sent in the credentials header of a ColdFusion request.
 */
public class Base64Encoder
{
	public static String encode(byte[] bytes)
	{
		// Standard alphabet, with padding and no line breaks.
		return Base64.getEncoder().encodeToString(bytes);
	}
}

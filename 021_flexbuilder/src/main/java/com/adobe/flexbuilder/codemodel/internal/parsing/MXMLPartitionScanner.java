package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.Token;

public class MXMLPartitionScanner extends MXMLTokenizer
{

	/**
	 * Constructor for MXMLPartitionScanner. Doesn't do anything
	 */
	public MXMLPartitionScanner()
	{
		super();
	}

	protected void buildTokenList(Token antlrToken, String tokenText, int lineOffset, Location location)
	{
		switch (antlrToken.getType())
		{
		// 12 is the length of "<![CDATA[" (9) plus "]]>" (3). Shorter tokens produce no tokens at
		// all.
		case 11:
			// CDATA section
			if (tokenText.length() >= 12)
			{

				// Create the CDATA open token
				boolean terminated = false;
				location = buildLocationForTokenString(location.getStart(), lineOffset, "<![CDATA[");
				fTokenList.add(new MXMLToken(26, location, "<![CDATA["));

				// Create the body token
				String bodyText = tokenText.substring(9);
				// Without the closing marker, the body runs to the end of the token and no close
				// token is added.
				if (tokenText.endsWith("]]>"))
				{
					bodyText = bodyText.substring(0, bodyText.length() - 3);
					terminated = true;
				}
				location = buildLocationForTokenString(location.getStart() + 9, lineOffset, bodyText);
				fTokenList.add(new MXMLToken(22, location, bodyText));

				// Create the CDATA close token
				if (terminated)
				{
					// At this point location is the body start (start + 9), so this lands at start
					// + length - 3. For example, a 20-character token at 100 has its body at 109
					// and its close at 117.
					location = buildLocationForTokenString(location.getStart() + tokenText.length() - 12, lineOffset, "]]>");
					fTokenList.add(new MXMLToken(27, location, "]]>"));
				}
			}
			break;
		case 12:
			// XML comment
			if (tokenText.length() >= 7)
			{
				// Create the comment open token
				boolean terminated = false;
				location = buildLocationForTokenString(location.getStart(), lineOffset, "<!--");
				fTokenList.add(new MXMLToken(23, location, "<!--"));

				// Create the body token
				String bodyText = tokenText.substring(4);
				if (tokenText.endsWith("-->"))
				{
					bodyText = bodyText.substring(0, bodyText.length() - 3);
					terminated = true;
				}
				location = buildLocationForTokenString(location.getStart() + 4, lineOffset, bodyText);
				fTokenList.add(new MXMLToken(22, location, bodyText));

				// Create the comment close token
				if (terminated)
				{
					// The base here is the body start (start + 4), so this lands at start + length
					// - 3.
					location = buildLocationForTokenString(location.getStart() + tokenText.length() - 7, lineOffset, "-->");
					fTokenList.add(new MXMLToken(24, location, "-->"));
				}
			}
			break;
		// Everything else doesn't need preprocessing
		case 15:
		case 16:
		case 17:
		case 18:
		case 23:
		case 25:
			// Basic tokens are easy
			fTokenList.add(new MXMLToken(antlrToken.getType(), location, tokenText));
			break;

		case 19:
			// fall through

		case 20:
			// fall through

		case 21:

			// Arbitrary text
			fTokenList.add(new MXMLToken(antlrToken.getType(), location, tokenText));
			break;

		case 22:
			fTokenList.add(new MXMLToken(antlrToken.getType(), location, tokenText));
			break;

		// Token types not listed above are dropped from the token list.
		default:
			break;
		}

	}

}

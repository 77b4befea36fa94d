package com.adobe.flexbuilder.codemodel.internal.parsing.css;

import java.io.IOException;
import java.io.Reader;

/**
 * The CSS lexer the code model's CSS tokenizer reads: a string or comment left open at the end
 * of the text is returned as it is.
 */
public class RawCSSTokenizer extends RawCSSLexer
{
	public RawCSSTokenizer(Reader input)
	{
		// false: a string or comment still open at the end comes back as a token of its own.
		super(input, false);
	}

	/**
	 * @return the next token, or null at the end of the text
	 */
	public CSSToken nextToken() throws IOException
	{
		return nextCSSToken();
	}
}

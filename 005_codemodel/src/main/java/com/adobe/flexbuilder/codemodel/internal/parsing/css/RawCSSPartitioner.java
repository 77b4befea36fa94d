package com.adobe.flexbuilder.codemodel.internal.parsing.css;

import java.io.IOException;
import java.io.Reader;

import com.adobe.flexbuilder.codemodel.css.ICSSToken;

/**
 * The CSS lexer the editor's partitioning reads: a string or comment left open at the end of
 * the text is not returned; {@link #yystate()} tells that the text ended inside one, and
 * {@link #buildAggregateToken(int)} makes its token.
 */
public class RawCSSPartitioner extends RawCSSLexer
{
	public RawCSSPartitioner(Reader input)
	{
		// true: a string or comment still open at the end ends the tokens with null, and yystate
		// reports its state.
		super(input, true);
	}

	/**
	 * @return the next token, or null at the end of the text
	 */
	public ICSSToken nextToken() throws IOException
	{
		return nextCSSToken();
	}
}

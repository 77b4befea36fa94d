package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.TokenBuffer;
import antlr.TokenStream;

/**
 * Token buffer for the ActionScript tree parser. Besides buffering the lookahead it keeps the
 * semicolon insertion state: while insertion is on, a statement may end without a ';' (at a line
 * break or before a '}'), as the language allows; while it is off, a missing ';' is an error.
 */
public class RepairingTokenBuffer extends TokenBuffer
{
	/**
	 * Starts on, so a statement may end at a line break or before '}' until a caller turns
	 * insertion off.
	 */
	private boolean fSemicolonInsertion = true;

	public RepairingTokenBuffer(TokenStream input)
	{
		super(input);
	}

	public void setSemicolonInsertion(boolean enabled)
	{
		fSemicolonInsertion = enabled;
	}

	public boolean isSemicolonInsertionEnabled()
	{
		return fSemicolonInsertion;
	}
}

package com.adobe.flexbuilder.codemodel.internal.parsing;

import java.io.Reader;

/**
 * The CSS lexer read by this package's CSSTokenizer: the code model's CSS lexer, whose tokens
 * carry the same types (1 value, 2 '{', 3 '}', 4 name, 5 ':', 6 ';', 7 selector, 8 comment...)
 * and have their character offset as column.
 */
public class RawCSSTokenizer extends com.adobe.flexbuilder.codemodel.internal.parsing.css.RawCSSTokenizer
{
	/**
	 * Adds nothing to the code model's lexer; only the class name in this package differs.
	 */
	public RawCSSTokenizer(Reader input)
	{
		super(input);
	}
}

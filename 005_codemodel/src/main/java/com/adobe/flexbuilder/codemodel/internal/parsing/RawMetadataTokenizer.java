package com.adobe.flexbuilder.codemodel.internal.parsing;

import java.io.IOException;
import java.io.Reader;

import antlr.CommonToken;
import antlr.Token;

import org.apache.flex.compiler.internal.parsing.as.MetadataTokenTypes;

/**
 * Splits the text of metadata ("[Event(name="change", type="flash.events.Event")]") into raw
 * tokens: brackets, parentheses, identifiers, numbers, strings and '='. Blanks, line ends and
 * commas separate tokens and are not returned. A token's column is its character offset in the
 * text, its line the line it starts on (from 1). MetadataSimpleTokenizer then gives the tokens
 * their meaning.
 */
public class RawMetadataTokenizer
{
	private final Reader fInput;

	/**
	 * One character of look-ahead, or -2 when none is read yet.
	 */
	private int fNext = -2;

	private int fOffset = 0;

	private int fLine = 1;

	public RawMetadataTokenizer(Reader input)
	{
		fInput = input;
	}

	/**
	 * @return the next token, or null at the end of the text
	 */
	public Token nextToken() throws IOException
	{
		int c = peek();
		// Commas are separators like blanks, so "a, b" and "a b" give the same tokens.
		while (c != -1 && (Character.isWhitespace(c) || c == ','))
		{
			read();
			c = peek();
		}
		if (c == -1)
			return null;

		// Taken before anything is read, so column and line are those of the token's first
		// character.
		int start = fOffset;
		int line = fLine;
		switch (c)
		{
			case '[':
				read();
				return token(MetadataTokenTypes.TOKEN_OPEN_BRACE, "[", start, line); //$NON-NLS-1$
			case ']':
				read();
				return token(MetadataTokenTypes.TOKEN_CLOSE_BRACE, "]", start, line); //$NON-NLS-1$
			case '(':
				read();
				return token(MetadataTokenTypes.TOKEN_OPEN_PAREN, "(", start, line); //$NON-NLS-1$
			case ')':
				read();
				return token(MetadataTokenTypes.TOKEN_CLOSE_PAREN, ")", start, line); //$NON-NLS-1$
			case '=':
				read();
				return token(MetadataTokenTypes.TOKEN_EQUALS, "=", start, line); //$NON-NLS-1$
			// The whole quoted string is one token, quotes included; see readString.
			case '"':
			case '\'':
				return token(MetadataTokenTypes.TOKEN_STRING, readString(), start, line);
			default:
				break;
		}

		StringBuilder text = new StringBuilder();
		// A word starting with a digit, '-' or '.' is a number and runs over letters, digits, '.'
		// and '-'. For example "-1.5em" is one token, and so is ".foo".
		if (Character.isDigit(c) || c == '-' || c == '.')
		{
			while (c != -1 && (Character.isLetterOrDigit(c) || c == '.' || c == '-'))
			{
				text.append((char)read());
				c = peek();
			}
			return token(MetadataTokenTypes.TOKEN_NUMBER, text.toString(), start, line);
		}
		// Identifiers may hold ':', '.' and '*', so "s:Button" and "mx.controls.*" come out whole.
		if (isIdentifierPart(c))
		{
			while (c != -1 && isIdentifierPart(c))
			{
				text.append((char)read());
				c = peek();
			}
			return token(MetadataTokenTypes.TOKEN_ID, text.toString(), start, line);
		}

		// any other character stands alone, as an unquoted value
		text.append((char)read());
		return token(MetadataTokenTypes.TOKEN_VALUE, text.toString(), start, line);
	}

	/**
	 * Reads a quoted string, quotes included. A string left open at the end of the text ends
	 * there. A string in single quotes is given double quotes, as the tokens of this kind are
	 * read without their double quotes.
	 */
	private String readString() throws IOException
	{
		// The closing quote must match the opening one, so a double quote inside 'a"b' does not
		// end it.
		int quote = read();
		StringBuilder text = new StringBuilder();
		text.append('"');
		int c = peek();
		while (c != -1 && c != quote)
		{
			read();
			// A backslash is kept with the character after it, so \" does not close the string. A
			// backslash at the very end is kept alone.
			if (c == '\\' && peek() != -1)
			{
				text.append((char)c);
				c = read();
			}
			text.append((char)c);
			c = peek();
		}
		// Only a closed string gets its closing quote. For example 'abc' gives "abc", and an
		// unclosed "abc gives "abc.
		if (c == quote)
		{
			read();
			text.append('"');
		}
		return text.toString();
	}

	private static boolean isIdentifierPart(int c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == ':' || c == '.' || c == '*';
	}

	private Token token(int type, String text, int start, int line)
	{
		CommonToken token = new CommonToken(type, text);
		token.setColumn(start);
		token.setLine(line);
		return token;
	}

	private int peek() throws IOException
	{
		if (fNext == -2)
			fNext = fInput.read();
		return fNext;
	}

	private int read() throws IOException
	{
		int c = peek();
		// Consuming empties the slot, so the next peek reads on.
		fNext = -2;
		if (c != -1)
		{
			// The offset counts every character read; the line counts only '\n', so "\r\n" is one
			// line end and a lone '\r' none.
			fOffset++;
			if (c == '\n')
				fLine++;
		}
		return c;
	}
}

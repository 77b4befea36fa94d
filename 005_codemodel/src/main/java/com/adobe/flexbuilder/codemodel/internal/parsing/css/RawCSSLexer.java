package com.adobe.flexbuilder.codemodel.internal.parsing.css;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits CSS text into tokens, as the CSS editor and the code model read it. The meaning of a
 * word depends on where it stands: before a '{' it is a selector, inside a rule it is a property
 * name before the ':' and a value after it, after an '@' keyword it belongs to the at-rule (media
 * types and features for "@media"). Token types: 1 value, 2 '{', 3 '}', 4 property name, 5 ':',
 * 6 ';', 7 selector, 8 comment, 9 string, 10 at-rule, 11 at-rule value, 12 '(', 13 ')', 14 media
 * type, 15 media feature name, 16 media feature value, 17 and, 18 or, 19 not, 20 only. Blanks and
 * commas separate tokens and are not returned. A token's column is its character offset.
 */
class RawCSSLexer
{
	/** Lexer state: between tokens. */
	public static final int YYINITIAL = 0;
	/** Lexer state: inside a string in double quotes. */
	public static final int STRING_DOUBLE = 2;
	/** Lexer state: inside a string in single quotes. */
	public static final int STRING_SINGLE = 4;
	/** Lexer state: inside a comment. */
	public static final int COMMENT = 6;

	/**
	 * The context decides what a word is, by where it stands: typeOfWord turns it into the token
	 * type.
	 */
	private static final int SELECTORS = 0;
	private static final int NAMES = 1;
	private static final int VALUES = 2;
	private static final int AT_RULE = 3;
	private static final int MEDIA = 4;

	private final Reader fInput;
	private final boolean fKeepOpenAtEnd;
	private int fNext = -2;
	private int fOffset = 0;
	private int fLine = 1;

	private int fState = YYINITIAL;
	private int fContext = SELECTORS;
	private boolean fMediaBlock = false;
	/**
	 * Counted by '(' and ')' in media and value contexts; in a media query, a depth above 0 makes
	 * words feature names or values.
	 */
	private int fParenDepth = 0;
	/**
	 * Reset by each '(' and set by ':' inside parentheses. For "(min-width: 100px)" it gives '('
	 * 12, "min-width" 15, ':' 5, "100px" 16, ')' 13.
	 */
	private boolean fAfterFeatureColon = false;

	/**
	 * Start, line and text of the last string or comment begun, kept so buildAggregateToken can
	 * make a token for one left open.
	 */
	private int fOpenStart;
	private int fOpenLine;
	private final StringBuilder fOpenText = new StringBuilder();

	/**
	 * @param keepOpenAtEnd true to leave a string or comment still open at the end of the text
	 * unreturned, for {@link #buildAggregateToken(int)}; false to return it as it is
	 */
	RawCSSLexer(Reader input, boolean keepOpenAtEnd)
	{
		fInput = input;
		fKeepOpenAtEnd = keepOpenAtEnd;
	}

	/**
	 * @return the state the lexer stopped in: {@link #YYINITIAL}, or the string or comment state
	 * when the text ended inside one
	 */
	public int yystate()
	{
		return fState;
	}

	public void yyclose() throws IOException
	{
		fInput.close();
	}

	/**
	 * @return a token of the given type for the string or comment left open at the end
	 */
	public CSSToken buildAggregateToken(int type)
	{
		// The end is the start plus the text read so far, since the open text has no closing
		// characters.
		return new CSSToken(type, fOpenStart, fOpenStart + fOpenText.length(), fOpenLine, fOpenStart, fOpenText.toString());
	}

	protected CSSToken nextCSSToken() throws IOException
	{
		while (true)
		{
			int c = peek();
			while (c != -1 && (Character.isWhitespace(c) || c == ','))
			{
				read();
				c = peek();
			}
			if (c == -1)
				return null;

			int start = fOffset;
			int line = fLine;
			if (c == '/' && peek2() == '*')
			{
				CSSToken comment = readComment(start, line);
				// With keepOpenAtEnd, an open comment ends the tokens with null and leaves fState
				// at COMMENT.
				if (comment == null)
					return null;
				return comment;
			}
			if (c == '"' || c == '\'')
				return readString(start, line);

			switch (c)
			{
				case '{':
					read();
					// A '{' after "@media" opens a block of selectors; any other '{' opens
					// declarations, including after "@font-face".
					fContext = (fContext == MEDIA) ? SELECTORS : NAMES;
					if (fContext == SELECTORS)
						fMediaBlock = true;
					return token(2, "{", start, line); //$NON-NLS-1$
				case '}':
					read();
					if (fContext == SELECTORS && fMediaBlock)
						fMediaBlock = false;
					// Any '}' goes back to selectors, whether it closes a rule or a media block.
					fContext = SELECTORS;
					return token(3, "}", start, line); //$NON-NLS-1$
				case ';':
					read();
					// Ends a declaration inside a rule, and anything else at the top, such as
					// "@import url(a.css);".
					fContext = (fContext == VALUES) ? NAMES : (fContext == NAMES ? NAMES : SELECTORS);
					return token(6, ";", start, line); //$NON-NLS-1$
				case '(':
					// Elsewhere '(' and ')' stay part of the word; in a selector ":not(x)" is one
					// token, and in an at-rule "url(a)" is one.
					if (fContext == MEDIA || fContext == VALUES)
					{
						read();
						fParenDepth++;
						fAfterFeatureColon = false;
						return token(12, "(", start, line); //$NON-NLS-1$
					}
					break;
				case ')':
					if (fContext == MEDIA || fContext == VALUES)
					{
						read();
						if (fParenDepth > 0)
							fParenDepth--;
						return token(13, ")", start, line); //$NON-NLS-1$
					}
					break;
				case ':':
					// A ':' inside a media query's parentheses separates a feature from its value.
					// Outside them, and outside rules' names, it is read as part of a word.
					if (fContext == NAMES)
					{
						read();
						fContext = VALUES;
						return token(5, ":", start, line); //$NON-NLS-1$
					}
					if (fContext == MEDIA && fParenDepth > 0)
					{
						read();
						fAfterFeatureColon = true;
						return token(5, ":", start, line); //$NON-NLS-1$
					}
					break;
				case '@':
					// '@' starts an at-rule only where a selector could stand; its word ends at
					// the first character other than a letter, digit, '-' or '_'.
					if (fContext == SELECTORS)
					{
						String word = readWord(true);
						// Only "@media", compared case-sensitively, leads to the media context.
						fContext = "@media".equals(word) ? MEDIA : AT_RULE; //$NON-NLS-1$
						return token(10, word, start, line);
					}
					break;
				default:
					break;
			}

			String word = readWord(false);
			// An empty word means the character here ends words in this context, as ':' in a media
			// query outside parentheses; it becomes a token of its own so the lexer always moves
			// on.
			if (word.length() == 0)
			{
				// a character that can start no token here stands alone
				word = String.valueOf((char)read());
			}
			return token(typeOfWord(word), word, start, line);
		}
	}

	private int typeOfWord(String word)
	{
		switch (fContext)
		{
			case NAMES:
				return 4;
			case VALUES:
				return 1;
			case AT_RULE:
				return 11;
			case MEDIA:
				if (fParenDepth > 0)
					return fAfterFeatureColon ? 16 : 15;
				// The keywords are matched ignoring case, and only outside parentheses.
				if (word.equalsIgnoreCase("and")) //$NON-NLS-1$
					return 17;
				if (word.equalsIgnoreCase("or")) //$NON-NLS-1$
					return 18;
				if (word.equalsIgnoreCase("not")) //$NON-NLS-1$
					return 19;
				if (word.equalsIgnoreCase("only")) //$NON-NLS-1$
					return 20;
				return 14;
			default:
				return 7;
		}
	}

	/**
	 * Reads a word up to a blank or a character that ends tokens in the current context. A
	 * selector keeps its ':' (pseudo states) and its '|' (namespace prefix).
	 */
	private String readWord(boolean atKeyword) throws IOException
	{
		StringBuilder text = new StringBuilder();
		if (atKeyword)
			text.append((char)read());
		int c = peek();
		while (c != -1 && !Character.isWhitespace(c) && c != ',' && c != '{' && c != '}' && c != ';' &&
			c != '"' && c != '\'' && !(c == '/' && peek2() == '*'))
		{
			// Selectors keep ':' for pseudo states; in media and value contexts, parentheses end
			// the word.
			if ((c == ':' && fContext != SELECTORS) || ((c == '(' || c == ')') && (fContext == MEDIA || fContext == VALUES)))
				break;
			if (atKeyword && !(Character.isLetterOrDigit(c) || c == '-' || c == '_'))
				break;
			text.append((char)read());
			c = peek();
		}
		return text.toString();
	}

	private CSSToken readString(int start, int line) throws IOException
	{
		int quote = read();
		fState = (quote == '"') ? STRING_DOUBLE : STRING_SINGLE;
		fOpenStart = start;
		fOpenLine = line;
		fOpenText.setLength(0);
		fOpenText.append((char)quote);
		int c = peek();
		// A string also ends at a line end, and is then returned without its closing quote.
		while (c != -1 && c != quote && c != '\n')
		{
			fOpenText.append((char)read());
			// A backslash keeps the next character with it, so an escaped quote does not end the
			// string.
			if (c == '\\' && peek() != -1)
				fOpenText.append((char)read());
			c = peek();
		}
		if (c == quote)
		{
			fOpenText.append((char)read());
			fState = YYINITIAL;
		}
		else if (c == -1 && fKeepOpenAtEnd)
		{
			// Leaves fState in the string state for yystate and the open text for
			// buildAggregateToken. The null ends the tokens.
			return null;
		}
		fState = YYINITIAL;
		return token(9, fOpenText.toString(), start, line);
	}

	private CSSToken readComment(int start, int line) throws IOException
	{
		fState = COMMENT;
		fOpenStart = start;
		fOpenLine = line;
		fOpenText.setLength(0);
		fOpenText.append((char)read()).append((char)read());
		int c = peek();
		while (c != -1)
		{
			fOpenText.append((char)read());
			if (c == '*' && peek() == '/')
			{
				fOpenText.append((char)read());
				fState = YYINITIAL;
				return token(8, fOpenText.toString(), start, line);
			}
			c = peek();
		}
		if (fKeepOpenAtEnd)
			return null;
		fState = YYINITIAL;
		return token(8, fOpenText.toString(), start, line);
	}

	private CSSToken token(int type, String text, int start, int line)
	{
		// The end is the start plus the text's length; "{" at offset 10 spans 10 to 11.
		return new CSSToken(type, start, start + text.length(), line, start, text);
	}

	// two characters of look-ahead: the reader is wrapped once marks are needed
	private int fNext2 = -2;

	private int peek() throws IOException
	{
		if (fNext == -2)
		{
			if (fNext2 != -2)
			{
				fNext = fNext2;
				fNext2 = -2;
			}
			else
				fNext = fInput.read();
		}
		return fNext;
	}

	private int peek2() throws IOException
	{
		peek();
		// fNext is filled first, so fNext2 always holds the character after it.
		if (fNext2 == -2)
			fNext2 = fInput.read();
		return fNext2;
	}

	private int read() throws IOException
	{
		int c = peek();
		fNext = -2;
		if (c != -1)
		{
			fOffset++;
			if (c == '\n')
				fLine++;
		}
		return c;
	}
}

package com.adobe.flexbuilder.project.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helps parsing a command line. 
 */
public class CommandLineArgumentsTokenizer {

	/**
	 * A quote counts as non-escaped when it starts the token or is preceded by an even number of
	 * backslashes, e.g. \\" is a quote but \" is not.
	 */
	private static Pattern NON_ESCAPED_QUOTE_PATTERN, ESCAPED_QUOTE_PATTERN;
	
	static 
	{
		NON_ESCAPED_QUOTE_PATTERN = Pattern.compile( "^\"|(?<!\\\\)(\\\\\\\\)*\"" ); //$NON-NLS-1$
		ESCAPED_QUOTE_PATTERN = Pattern.compile( "^\\\\\"|(?<!\\\\)(\\\\\\\\)*\\\\\"" ); //$NON-NLS-1$
	}
	
    /**
     * Given a string containing command line arguments, returns an array of the string
     * tokenized.  Considers quoted arguments as one token.  
     * 
     * @param arguments command line arguments
     * @return array of tokens parsed
     */
	public static String[] tokenize(String arguments) {

		if (arguments == null || arguments.length() == 0) {
			return new String[0];
		}

		StringTokenizer tokenizer = new StringTokenizer(arguments);
		List<String> tempTokens = new ArrayList<String>(10);
		while (tokenizer.hasMoreTokens()) {
			tempTokens.add(tokenizer.nextToken());
		}

		List<String> tokens = new ArrayList<String>(tempTokens.size());
		for (Iterator<String> i = tempTokens.iterator(); i.hasNext(); ) {
			String token = i.next();
			int quoteCount = countNonEscapedQuotes(token);
			if (quoteCount > 0) {
				// Tokens are rejoined with a single space until the quotes balance, so runs of
				// whitespace inside quotes shrink to one space; an unclosed quote swallows the
				// rest of the line.
				while ((quoteCount % 2 == 1) && i.hasNext()) {
					token += ' ' + i.next();
					quoteCount = countNonEscapedQuotes(token);
				}
			}
			// Drops non-escaped quotes, keeping their leading backslash pairs, then turns \" into
			// a literal quote.
			token = unquotify(token);
			tokens.add(token);
		}

		return tokens.toArray(new String[0]);
	}
	
	private static int getLocaleArgumentIndex(String[] args)
	{
		// Stops before the last element so "-locale" at the end, with no value, is ignored.
		for (int i = 0; i < args.length - 1; i++)
			if (args[i].equals("-locale")) //$NON-NLS-1$
				return i + 1;
		return -1;
	}
	
	public static String getLocale(String additionalCompilerArgs)
	{
		String[] args = tokenize(additionalCompilerArgs);
		int localeArgIndex = getLocaleArgumentIndex(args);
		if (localeArgIndex != -1)
			return args[localeArgIndex];
		return null;
	}
	
	/**
	 * All locales the arguments give after "-locale" (up to the next option; comma-separated
	 * lists are split), or null when there is no "-locale" with a value.
	 */
	public static String[] getLocales(String additionalCompilerArgs)
	{
		String[] args = tokenize(additionalCompilerArgs);
		int localeArgIndex = getLocaleArgumentIndex(args);
		if (localeArgIndex == -1)
			return null;
		List<String> locales = new ArrayList<String>();
		for (int i = localeArgIndex; i < args.length && !args[i].startsWith("-"); i++) //$NON-NLS-1$
		{
			for (String locale : args[i].split(",")) //$NON-NLS-1$
			{
				if (locale.length() > 0)
					locales.add(locale);
			}
		}
		return locales.toArray(new String[locales.size()]);
	}
	
	/**
	 * Replaces the value after the first "-locale", or appends "-locale newLocale"; for example a
	 * 3-element array without it becomes 5 elements.
	 */
	public static String[] replaceLocale(String[] args, String newLocale)
	{
		int localeIndex = getLocaleArgumentIndex(args);
		int newlen;
		if (localeIndex == -1)
			newlen = args.length + 2;
		else
			newlen = args.length;
		String[] newArgs = new String[newlen];
		System.arraycopy(args, 0, newArgs, 0, args.length);
		if (newlen > args.length)
		{
			newArgs[args.length] = "-locale"; //$NON-NLS-1$
			localeIndex = args.length + 1;
		}
		newArgs[localeIndex] = newLocale;
		return newArgs;
	}

	private static int countNonEscapedQuotes(String token) 
	{
		int numQuotes = 0;

		Matcher m = NON_ESCAPED_QUOTE_PATTERN.matcher( token );
		while ( m.find() )
		{
			numQuotes++;
		}
		
		return numQuotes;
	}

	private static String unquotify(String token) {
		
		String result = NON_ESCAPED_QUOTE_PATTERN.matcher( token ).replaceAll( "$1" ); //$NON-NLS-1$
		result = ESCAPED_QUOTE_PATTERN.matcher( result ).replaceAll( "$1\"" ); //$NON-NLS-1$
		return result;
	}
}

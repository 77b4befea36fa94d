package com.adobe.flexbuilder.project.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The additional compiler arguments of the compiler page are split into the arguments the
 * builders and the locale-aware source path read.
 */
class CommandLineArgumentsTokenizerTest
{
	@Test
	void additionalArgumentsAreSplitAndTheLocaleFound()
	{
		String args = "-locale en_US -define=CONFIG::debug,true";
		assertArrayEquals(new String[] { "-locale", "en_US", "-define=CONFIG::debug,true" },
				CommandLineArgumentsTokenizer.tokenize(args));
		assertEquals("en_US", CommandLineArgumentsTokenizer.getLocale(args));
	}

	@Test
	void quotedArgumentsStayOneAndEscapedQuotesAreKept()
	{
		assertArrayEquals(new String[] { "-source-path", "my folder/src" },
				CommandLineArgumentsTokenizer.tokenize("-source-path \"my folder/src\""));
		assertArrayEquals(new String[] { "-title", "say \"hi\"" },
				CommandLineArgumentsTokenizer.tokenize("-title \"say \\\"hi\\\"\""));
		assertEquals(0, CommandLineArgumentsTokenizer.tokenize("").length);
		assertEquals(0, CommandLineArgumentsTokenizer.tokenize(null).length);
	}

	@Test
	void aLocaleOptionWithoutValueCountsAsNoLocale()
	{
		assertNull(CommandLineArgumentsTokenizer.getLocale("-debug=true -locale"));
		assertNull(CommandLineArgumentsTokenizer.getLocale("-debug=true"));
	}

	@Test
	void replacingTheLocaleChangesItsValueOrAppendsTheOption()
	{
		assertArrayEquals(new String[] { "-locale", "fr_FR", "-debug" },
				CommandLineArgumentsTokenizer.replaceLocale(new String[] { "-locale", "en_US", "-debug" }, "fr_FR"));
		assertArrayEquals(new String[] { "-debug", "-locale", "ja_JP" },
				CommandLineArgumentsTokenizer.replaceLocale(new String[] { "-debug" }, "ja_JP"));
	}
}

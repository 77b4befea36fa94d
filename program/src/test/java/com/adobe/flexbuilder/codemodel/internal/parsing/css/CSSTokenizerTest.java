package com.adobe.flexbuilder.codemodel.internal.parsing.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.css.ICSSToken.CSSTokenKind;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The code model reads the CSS of style sheets and MXML style blocks into tokens whose kind
 * depends on where a word stands (selector, property name, value, at-rule, media query) and
 * whose offsets are those of the enclosing document; comments are left out of the code model's
 * tokens, and the editor's partitioning gets a comment left open at the end as one token.
 */
class CSSTokenizerTest
{
	private static List<CSSTokenKind> kinds(List<ICSSToken> tokens)
	{
		List<CSSTokenKind> kinds = new ArrayList<CSSTokenKind>();
		for (ICSSToken token : tokens)
			kinds.add(token.getTokenKind());
		return kinds;
	}

	@Test
	void ruleTokensHaveTheirKindsAndDocumentOffsets()
	{
		// Offsets are shifted by 100: "color" starts at 13 in the text, so 113 to 118.
		List<ICSSToken> tokens = new CSSTokenizer().parseTokens(new StringReader("Button.red { color: #FF0000; }"), 100);

		assertEquals(Arrays.asList(CSSTokenKind.SELECTOR, CSSTokenKind.OPEN_BRACE, CSSTokenKind.NAME, CSSTokenKind.COLON,
			CSSTokenKind.VALUE, CSSTokenKind.SEMICOLON, CSSTokenKind.CLOSE_BRACE), kinds(tokens));
		ICSSToken name = tokens.get(2);
		assertEquals("color", name.getText());
		assertEquals(113, name.getStart());
		assertEquals(118, name.getEnd());
		assertEquals("#FF0000", tokens.get(4).getText());
	}

	@Test
	void commentsAreLeftOutOfTheCodeModelTokens()
	{
		// The comment and its space take 14 characters, so the selector starts at 14 even though
		// the comment yields no token.
		List<ICSSToken> tokens = new CSSTokenizer().parseTokens(new StringReader("/* heading */ s|Label { fontSize: 12 }"), 0);

		assertFalse(kinds(tokens).contains(CSSTokenKind.COMMENT));
		assertEquals("s|Label", tokens.get(0).getText());
		// Offsets still count the dropped comment.
		assertEquals(14, tokens.get(0).getStart());
	}

	@Test
	void atRulesAndMediaQueriesHaveTheirOwnKinds()
	{
		// getTokens takes a plain string; the prefix, the URI string and the semicolon each get
		// their own kind.
		ICSSToken[] namespace = new CSSTokenizer().getTokens("@namespace s \"library://ns.adobe.com/flex/spark\";");
		assertEquals(Arrays.asList(CSSTokenKind.AT_RULE, CSSTokenKind.AT_VALUE, CSSTokenKind.STRING_LITERAL, CSSTokenKind.SEMICOLON),
			kinds(Arrays.asList(namespace)));

		ICSSToken[] media = new CSSTokenizer().getTokens("@media screen and (min-width: 100px) { Button { color: red } }");
		assertEquals(Arrays.asList(CSSTokenKind.AT_RULE, CSSTokenKind.MEDIA_TYPE, CSSTokenKind.AND, CSSTokenKind.OPEN_ROUND_BRACE,
			CSSTokenKind.MEDIA_FEATURE_NAME, CSSTokenKind.COLON, CSSTokenKind.MEDIA_FEATURE_VALUE, CSSTokenKind.CLOSE_ROUND_BRACE,
			CSSTokenKind.OPEN_BRACE, CSSTokenKind.SELECTOR, CSSTokenKind.OPEN_BRACE, CSSTokenKind.NAME, CSSTokenKind.COLON,
			CSSTokenKind.VALUE, CSSTokenKind.CLOSE_BRACE, CSSTokenKind.CLOSE_BRACE), kinds(Arrays.asList(media)));
	}

	@Test
	void partitioningGetsACommentLeftOpenAtTheEndAsOneToken()
	{
		// Seven rule tokens, then the open comment from offset 23 to the end, make 8 tokens.
		List<ICSSToken> tokens = CSSTokenizer.getTokensForPartitioner(new StringReader("Button { color: red; } /* open"), 0, null);

		ICSSToken last = tokens.get(tokens.size() - 1);
		assertEquals(CSSTokenKind.COMMENT, last.getTokenKind());
		assertEquals("/* open", last.getText());
		assertEquals(23, last.getStart());
		assertEquals(8, tokens.size());
	}
}

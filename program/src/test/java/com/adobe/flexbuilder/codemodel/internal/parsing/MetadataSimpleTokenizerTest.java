package com.adobe.flexbuilder.codemodel.internal.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.flex.compiler.internal.parsing.as.MetadataToken;
import org.apache.flex.compiler.internal.parsing.as.MetadataTokenTypes;
import org.junit.jupiter.api.Test;

/**
 * Content assist inside a metadata tag reads the tag text as tokens: the tag name, its
 * attribute names and their values without quotes, at their offsets in the document. A tag
 * started while the previous one is still open closes the previous one first.
 */
class MetadataSimpleTokenizerTest
{
	private static List<Integer> types(List<MetadataToken> tokens)
	{
		List<Integer> types = new ArrayList<Integer>();
		for (MetadataToken token : tokens)
			types.add(Integer.valueOf(token.getType()));
		return types;
	}

	@Test
	void tagNameAttributesAndValuesAtDocumentOffsets()
	{
		MetadataSimpleTokenizer tokenizer = MetadataSimpleTokenizer.getTokenizer();
		tokenizer.setAdjust(100);
		List<MetadataToken> tokens = tokenizer.parseTokens(new StringReader("[Event(name=\"change\", type='flash.events.Event')]"));

		assertEquals(Arrays.asList(MetadataTokenTypes.TOKEN_OPEN_BRACE, 57, MetadataTokenTypes.TOKEN_OPEN_PAREN,
			MetadataTokenTypes.TOKEN_ATTR_NAME, MetadataTokenTypes.TOKEN_STRING, MetadataTokenTypes.TOKEN_ATTR_NAME,
			MetadataTokenTypes.TOKEN_STRING, MetadataTokenTypes.TOKEN_CLOSE_PAREN, MetadataTokenTypes.TOKEN_CLOSE_BRACE), types(tokens));
		assertEquals("Event", tokens.get(1).getText());
		MetadataToken value = tokens.get(4);
		assertEquals("change", value.getText());
		assertEquals(113, value.getStart());
		assertEquals(119, value.getEnd());
		assertEquals("flash.events.Event", tokens.get(6).getText());
	}

	@Test
	void aNewTagClosesTheOpenAttributeListAndTag()
	{
		List<MetadataToken> tokens = MetadataSimpleTokenizer.getTokenizer().parseTokens(new StringReader("[Event(name=\"a\" [Bindable]"));

		assertEquals(Arrays.asList(MetadataTokenTypes.TOKEN_OPEN_BRACE, 57, MetadataTokenTypes.TOKEN_OPEN_PAREN,
			MetadataTokenTypes.TOKEN_ATTR_NAME, MetadataTokenTypes.TOKEN_STRING, MetadataTokenTypes.TOKEN_CLOSE_PAREN,
			MetadataTokenTypes.TOKEN_CLOSE_BRACE, MetadataTokenTypes.TOKEN_OPEN_BRACE, 57, MetadataTokenTypes.TOKEN_CLOSE_BRACE),
			types(tokens));
		// the inserted ")" and "]" take no room: they start one past where they end
		MetadataToken insertedParen = tokens.get(5);
		assertEquals(17, insertedParen.getStart());
		assertEquals(16, insertedParen.getEnd());
		assertEquals("Bindable", tokens.get(8).getText());
	}
}

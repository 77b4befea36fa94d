package org.apache.batik.css.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The patched CSS scanner reads the lexical units of batik's scanner and tells where each one
 * stands in the text as given (line ends are not normalized), which the CSS model's ranges rest on.
 */
class ScannerOffsetsTest
{
	private static List<String> tokens(String text)
	{
		Scanner scanner = new Scanner(text);
		List<String> result = new ArrayList<String>();
		// SPACE tokens are skipped, so list indexes count only the other tokens.
		for (int type = scanner.next(); type != LexicalUnits.EOF; type = scanner.next())
		{
			if (type == LexicalUnits.SPACE)
				continue;
			Scanner.OffsetRange r = scanner.getTokenRange();
			// Each entry is "type:value@source", where source is the text from the range start up
			// to its exclusive end.
			result.add(type + ":" + scanner.getStringValue() + "@" + text.substring(r.start, r.end));
		}
		return result;
	}

	@Test
	void offsetsCountTheTextAsGiven()
	{
		String text = "a {\r\n  width: 12px;\r\n}";
		// Each \r\n counts as two characters, so later tokens are found only if the offsets follow
		// the text as given.
		List<String> t = tokens(text);
		assertEquals(LexicalUnits.IDENTIFIER + ":a@a", t.get(0));
		// Index 4 is "12px", after a, {, width and the colon.
		assertEquals(LexicalUnits.PX + ":12@12px", t.get(4));
		assertEquals(LexicalUnits.RIGHT_CURLY_BRACE + ":}@}", t.get(t.size() - 1));
	}

	@Test
	void stringValuesFollowBatik()
	{
		List<String> t = tokens("\"q\" #abc url( x.png ) rgb( 50% f(");
		assertEquals(LexicalUnits.STRING + ":q@\"q\"", t.get(0));
		assertEquals(LexicalUnits.HASH + ":abc@#abc", t.get(1));
		assertEquals(LexicalUnits.URI + ":x.png@url( x.png )", t.get(2));
		assertEquals(LexicalUnits.FUNCTION + ":rgb@rgb(", t.get(3));
		assertEquals(LexicalUnits.PERCENTAGE + ":50@50%", t.get(4));
	}

	@Test
	void flexAdditions()
	{
		List<String> t = tokens("s|Button source\f\"a\"");
		assertEquals(LexicalUnits.IDENTIFIER + ":s@s", t.get(0));
		assertEquals(Scanner.NAMESPACE_SEPARATOR + ":|@|", t.get(1));
		// a form feed stands for "=" and stays in the identifier
		assertEquals(LexicalUnits.IDENTIFIER + ":source\f@source\f", t.get(3));
	}

	@Test
	void anUnclosedCommentIsAnError()
	{
		Scanner scanner = new Scanner("a /* b");
		// These two calls read "a" and the space. The third call reaches the comment that never
		// closes.
		scanner.next();
		scanner.next();
		assertThrows(ParseException.class, () -> scanner.next());
	}

	@Test
	void rangesMerge()
	{
		Scanner.OffsetRange r = new Scanner.OffsetRange(4, 10);
		// Merging spans from the lower start to the higher end, gap included: (4,10) and (12,13)
		// give (4,13).
		r.merge(new Scanner.OffsetRange(12, 13));
		assertEquals(4, r.start);
		assertEquals(13, r.end);
		assertFalse(r.isEmpty());
		// A range is empty when its start equals its end.
		assertTrue(new Scanner.OffsetRange(5, 5).isEmpty());
	}
}

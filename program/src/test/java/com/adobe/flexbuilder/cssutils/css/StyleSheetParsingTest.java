package com.adobe.flexbuilder.cssutils.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.cssutils.fonts.FontFace;
import com.adobe.flexbuilder.cssutils.fonts.FontManager;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.batik.css.parser.Scanner;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.junit.jupiter.api.Test;

/**
 * The CSS of a style sheet or of an MXML style block is parsed into rules whose parts
 * (selector, braces, property names, values, semicolons) keep their places in the source text, so
 * the style model can edit the text of one property or rule in place.
 */
class StyleSheetParsingTest
{
	private final List<String> errors = new ArrayList<String>();

	private final Logger logger = new Logger()
	{
		public void logError(String message)
		{
			errors.add(message);
		}

		public void logWarning(String message)
		{
		}

		public void logError(String path, int line, String message)
		{
			errors.add(line + ": " + message);
		}

		public void logWarning(String path, int line, String message)
		{
		}
	};

	private final FontManager fonts = new FontManager()
	{
		public void initialize(Properties properties)
		{
		}

		public FontFace getEntryFromLocation(URL location, int compoundFontStyle)
		{
			return null;
		}

		public FontFace getEntryFromSystem(String fontFamily, int compoundFontStyle)
		{
			return null;
		}
	};

	/** The style model replaces "=" by a form feed before parsing. */
	private StyleSheet parse(String content)
	{
		StyleSheet sheet = new StyleSheet();
		sheet.parse("test.css", new StringReader(content.replaceAll("=", "\f")), logger, fonts);
		return sheet;
	}

	private static String text(String content, Scanner.OffsetRange range)
	{
		return content.substring(range.start, range.end);
	}

	@Test
	void rulesKeepTheSourceRangesOfTheirParts()
	{
		String css = "/* skin */\r\nButton {\r\n  color: #ff0000;\r\n  font-size : 12px ;\r\n}\r\n.big { padding: 2 }\r\n";
		StyleSheet sheet = parse(css);

		assertFalse(sheet.errorsExist(), errors.toString());
		RuleList rules = sheet.getCssRules();
		assertEquals(2, rules.getLength());

		Rule button = rules.item(0);
		assertEquals("Button", text(css, button.selectorRange));
		assertEquals("{", text(css, button.leftCurlyRange));
		assertEquals("}", text(css, button.rightCurlyRange));
		assertEquals(2, button.getStyle().getLength());
		Descriptor color = button.getStyle().item(0);
		assertEquals("color", text(css, color.propertyNameRange));
		assertEquals("#ff0000", text(css, color.propertyValueRange));
		assertEquals(";", text(css, color.semiColonRange));
		Descriptor size = button.getStyle().getPropertyValue("font-size");
		assertEquals("12px", text(css, size.propertyValueRange));
		assertEquals(";", text(css, size.semiColonRange));
		assertTrue(size.propertyValueRange.end <= size.semiColonRange.start);

		// A declaration without a semicolon gets an empty range right after its value.
		Descriptor padding = rules.item(1).getStyle().item(0);
		assertEquals("2", text(css, padding.propertyValueRange));
		assertTrue(padding.semiColonRange.isEmpty());
		assertEquals(padding.propertyValueRange.end, padding.semiColonRange.start);
		assertEquals(".big", text(css, rules.item(1).selectorRange));
	}

	@Test
	void namespacesQualifyTypeSelectors()
	{
		String css = "@namespace s \"library://ns.adobe.com/flex/spark\";\n@namespace \"library://ns.adobe.com/flex/mx\";\n"
			+ "s|Button.big:up, Label { color: red; }\n";
		StyleSheet sheet = parse(css);

		assertFalse(sheet.errorsExist(), errors.toString());
		assertEquals("library://ns.adobe.com/flex/spark", sheet.getCssNamespaces().getNamespaceForPrefix("s"));
		assertEquals("library://ns.adobe.com/flex/mx", sheet.getCssNamespaces().getNamespaceForPrefix(""));

		StyleRule rule = (StyleRule) sheet.getCssRules().item(0);
		assertEquals("s|Button.big:up, Label", text(css, rule.selectorRange));
		SelectorList selectors = rule.getSelectorList();
		assertEquals(2, selectors.getLength());
		assertEquals(Selector.SAC_CONDITIONAL_SELECTOR, selectors.item(0).getSelectorType());
		// an unprefixed type takes the default namespace
		ElementSelector label = (ElementSelector) selectors.item(1);
		assertEquals("Label", label.getLocalName());
		assertEquals("library://ns.adobe.com/flex/mx", label.getNamespaceURI());
	}

	@Test
	void functionParametersReadAsNameValuePairs()
	{
		String css = "Button { skin: Embed(source=\"up.png\", symbol=\"Up\"); up: ClassReference(null); "
			+ "icon: Embed(\"a.png\"); fillColors: #FFFFFF, #cccccc; text-decoration: underline \"x\"; }";
		StyleSheet sheet = parse(css);
		StyleDeclaration style = sheet.getCssRules().item(0).getStyle();

		Descriptor skin = style.getPropertyValue("skin");
		assertEquals(LexicalUnit.SAC_FUNCTION, skin.getValue().getLexicalUnitType());
		assertEquals(Arrays.asList("source", "up.png", "symbol", "Up"), Descriptor.getFuncParamList(skin.getValue()));
		// the form feed stands for "=" and is turned back by the caller
		assertEquals("Embed(source=\"up.png\", symbol=\"Up\")", skin.getValueAsString().replace('\f', '='));
		assertEquals(Arrays.asList("null", ""), Descriptor.getFuncParamList(style.getPropertyValue("up").getValue()));
		assertEquals(Arrays.asList("", "a.png"), Descriptor.getFuncParamList(style.getPropertyValue("icon").getValue()));

		assertEquals("#FFFFFF, #CCCCCC", style.getPropertyValue("fillColors").getValueAsString());
		assertEquals("underline \"x\"", style.getPropertyValue("text-decoration").getValueAsString());
		assertEquals("underline x", style.getPropertyValue("text-decoration").getListAsSimpleString());
	}

	@Test
	void fontFaceRulesAreRulesOfTheirOwn()
	{
		String css = "@font-face { src: url(\"f.ttf\"); fontFamily: Foo; }";
		StyleSheet sheet = parse(css);

		Rule rule = sheet.getCssRules().item(0);
		assertTrue(rule instanceof FontFaceRule);
		assertEquals("@font-face", text(css, rule.selectorRange));
		assertEquals("url(f.ttf)", rule.getStyle().getPropertyValue("src").getValueAsString());
		assertEquals("Foo", rule.getStyle().getPropertyValue("fontFamily").getValueAsString());
		assertNull(rule.getStyle().getPropertyValue("color"));
	}

	@Test
	void syntaxErrorsAreReportedAndTheRestIsKept()
	{
		StyleSheet sheet = parse("Button { color: ; }\nLabel { color: blue; }");

		assertTrue(sheet.errorsExist());
		assertFalse(errors.isEmpty());
		Rule label = sheet.getCssRules().item(sheet.getCssRules().getLength() - 1);
		assertEquals("blue", label.getStyle().getPropertyValue("color").getValueAsString());
	}

	@Test
	void anUnknownNamespacePrefixIsAnError()
	{
		StyleSheet sheet = parse("x|Button { color: red; }");

		assertTrue(sheet.errorsExist());
	}

	@Test
	void mediaRulesCarryTheirMediaList()
	{
		StyleSheet sheet = parse("@media screen, print { Button { color: red; } }\nLabel { color: blue; }");

		assertFalse(sheet.errorsExist(), errors.toString());
		assertEquals("screen, print", sheet.getCssRules().item(0).getMediaQuery());
		assertEquals("", sheet.getCssRules().item(1).getMediaQuery());
	}
}

package com.adobe.flexide.mxml.core.document;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.APPLICATION;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.document;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The MXML document of the source editor: its MXML model with offsets, the namespaces and
 * MXML version it declares, and where code is inserted into it.
 */
class MXMLDocumentTest
{
	@Test
	void documentParsesItsTagsWithTheirOffsets() throws Exception
	{
		Object doc = document(APPLICATION);
		int label = APPLICATION.indexOf("One");
		Object info = create("com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation", label + 1, doc);

		assertTrue((Boolean) call(info, "isInsideAttributeValue"));
		assertEquals("s:Button", call(info, "getTagName"));
		assertEquals("label", call(info, "getAttributeName"));
		Object tag = call(info, "getTagData");
		assertEquals(APPLICATION.indexOf("<s:Button"), call(tag, "getStart"));
		assertEquals(APPLICATION.indexOf("/>") + 2, call(tag, "getEnd"));

		String[] prefixes = (String[]) call(call(doc, "getPrefixToXmlNamespaceMap"), "getAllPrefixes");
		Arrays.sort(prefixes);
		assertArrayEquals(new String[] { "fx", "s" }, prefixes);
	}

	@Test
	void versionComesFromTheLanguageNamespaceTheFileDeclares() throws Exception
	{
		Object mxml2009 = call(document(APPLICATION), "getMXMLVersion");
		Object mxml2006 = call(document("<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\"/>"), "getMXMLVersion");

		assertEquals("http://ns.adobe.com/mxml/2009", call(mxml2009, "getLanguageNamespace"));
		assertEquals("http://www.adobe.com/2006/mxml", call(mxml2006, "getLanguageNamespace"));
	}

	@Test
	void aNewFileOfNoProjectThatDeclaresNoLanguageNamespaceHasNoVersionYet() throws Exception
	{
		Object doc = document("<Thing/>\n");

		assertNull(call(doc, "getMXMLVersion"));
		assertNull(call(doc, "getCoreMXMLLanguage"));
	}

	@Test
	void tagNamesAreBuiltWithTheDocumentsPrefixes() throws Exception
	{
		Object doc = document(APPLICATION);
		Object language = call(doc, "getCoreMXMLLanguage");

		assertEquals("fx:Script", call(doc, "buildTagName", call(language, "resolveScript")));
		Object noPrefix = create("org.apache.flex.compiler.common.XMLName", "urn:not-declared", "Thing");
		assertEquals("Thing", call(doc, "buildTagName", noPrefix));
	}

	@Test
	void newNamespaceGoesAfterTheLastAttributeOfTheRootTag() throws Exception
	{
		Object doc = document(APPLICATION);
		Object pair = call(doc, "buildNamespaceInsert", "xmlns:mx=\"library://ns.adobe.com/flex/mx\"");

		assertEquals(APPLICATION.indexOf("flex/spark\"") + "flex/spark\"".length(), call(pair, "getLeft"));
		assertEquals(" xmlns:mx=\"library://ns.adobe.com/flex/mx\"", call(pair, "getRight"));

		String bare = "<s:Application>\n</s:Application>\n";
		assertEquals("<s:Application".length(), call(call(document(bare), "buildNamespaceInsert", "xmlns:s=\"x\""), "getLeft"));
	}

	@Test
	void editsRepairTheModelAndTellListenersOfNewNamespaces() throws Exception
	{
		Object doc = document(APPLICATION);
		AtomicInteger changes = new AtomicInteger();
		Class<?> listenerType = com.adobe.flexide.mxml.core.MXMLTestSupport.type("com.adobe.flexide.mxml.core.editor.partitioner.fast.INamespaceChangedListener");
		Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] { listenerType },
			(proxy, method, args) -> {
				if (method.getName().equals("namespaceChanged"))
					changes.incrementAndGet();
				return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
					: method.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : null;
			});
		call(doc, "getMXMLData");
		call(doc, "addNamespaceChangedListener", listener);

		int button = APPLICATION.indexOf("\t<s:Button");
		call(doc, "replace", button, 0, "\t<s:Label text=\"two\"/>\n");
		assertEquals(0, changes.get(), "a new tag declares no namespace");
		Object units = call(call(doc, "getMXMLData"), "getUnits");
		assertTrue(Arrays.stream((Object[]) units).anyMatch(u -> u.toString().contains("s:Label")));

		int rootEnd = APPLICATION.indexOf("flex/spark\"") + "flex/spark\"".length();
		call(doc, "replace", rootEnd, 0, " xmlns:mx=\"library://ns.adobe.com/flex/mx\"");
		assertEquals(1, changes.get(), "a namespace declared on the root tag is announced");
		assertTrue((Boolean) call(call(doc, "getPrefixToXmlNamespaceMap"), "containsPrefix", "mx"));
	}

	@Test
	void aTagInsertedBeforeAnotherLeavesThatTagOnceInTheRepairedModel() throws Exception
	{
		Object doc = document(APPLICATION);
		call(doc, "getMXMLData");
		int button = APPLICATION.indexOf("\t<s:Button");
		String label = "\t<s:Label text=\"two\"/>\n";
		call(doc, "replace", button, 0, label);

		String edited = APPLICATION.substring(0, button) + label + APPLICATION.substring(button);
		Object[] repaired = (Object[]) call(call(doc, "getMXMLData"), "getUnits");
		Object[] parsed = (Object[]) call(call(document(edited), "getMXMLData"), "getUnits");
		assertEquals(Arrays.stream(parsed).filter(u -> u.toString().contains("s:Button")).count(),
			Arrays.stream(repaired).filter(u -> u.toString().contains("s:Button")).count(), Arrays.toString(repaired));
	}

	@Test
	void styleBlockContentIsReadAsCSS() throws Exception
	{
		String text = "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
			+ "\t<fx:Style>\n\t\t.big { fontSize: 20; }\n\t</fx:Style>\n</s:Application>\n";
		Object doc = document(text);

		Object css = call(doc, "getCSSData", text.indexOf("fontSize"));
		Object[] rules = (Object[]) call(css, "getRuleSets");
		assertEquals(1, rules.length);
		assertEquals(".big", ((String) call(rules[0], "getSelector")).trim());
		Object outside = call(doc, "getCSSData", text.indexOf("<s:Application") + 2);
		assertEquals(0, ((Object[]) call(outside, "getRuleSets")).length);
	}

	@Test
	void importsGoIntoTheCDATABlockOfTheScriptTag() throws Exception
	{
		Object doc = document(APPLICATION);
		Object locator = create("com.adobe.flexide.mxml.core.document.internal.MXMLImportLocator");

		Object location = call(locator, "getInsertLocation", doc, APPLICATION.indexOf("<s:Button"));
		int offset = (Integer) call(location, "getOffset");
		assertTrue(offset > APPLICATION.indexOf("<![CDATA[") && offset < APPLICATION.indexOf("]]>"),
			"the import goes inside the CDATA block, offset " + offset);
		assertTrue((Boolean) call(location, "getHasScriptTag"));
	}

	@Test
	void withoutAScriptTagANewOneGoesWhereTheTagOrderPlacesIt() throws Exception
	{
		// Metadata comes before Script, Declarations after it.
		String text = "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
			+ "\t<fx:Metadata>\n\t</fx:Metadata><fx:Declarations>\n\t</fx:Declarations>\n\t<s:Button label=\"One\"/>\n</s:Application>\n";
		Object doc = document(text);
		Object locator = create("com.adobe.flexide.mxml.core.document.internal.MXMLImportLocator");

		Object location = call(locator, "getInsertLocation", doc, text.indexOf("<s:Button"));
		assertFalse((Boolean) call(location, "getHasScriptTag"));
		assertEquals(text.indexOf("<fx:Declarations>"), call(location, "getOffset"));

		String withoutMetadata = text.replace("\t<fx:Metadata>\n\t</fx:Metadata>", "\t");
		Object first = call(locator, "getInsertLocation", document(withoutMetadata), withoutMetadata.indexOf("<s:Button"));
		assertEquals(withoutMetadata.indexOf(">\n") + 2, call(first, "getOffset"), "with nothing before it, script starts the line after the root tag");
	}
}
